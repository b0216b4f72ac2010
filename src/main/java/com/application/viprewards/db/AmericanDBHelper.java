/*
 * Keeps a prebuilt SQLite database of countries, states, cities and ZIP codes on the device and
 * answers lookups from it. The constructor opens the file if it already exists. Otherwise it lets
 * SQLiteOpenHelper create an empty file, overwrites it with the asset of the same name, and then
 * opens it. Every query method reads through the one read-write handle held in dataBase, so the
 * constructor must finish before any query runs, and closeDataBase ends their use.
 */
package com.application.viprewards.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AmericanDBHelper extends SQLiteOpenHelper {
	/**
	 * Absolute folder where the copy is written and opened; it has to be the folder in which
	 * SQLiteOpenHelper creates DATABASE_NAME, so the copy replaces the file the helper just made.
	 */
	public static final String DATABASE_PATH = "/data/data/com.application.viprewards/databases/";

	private static final int DATABASE_VERSION = 1;
	// Database name
	private static String DATABASE_NAME = "AmericanDB.db";

	// Country table Columns names
	static final String KEY_COUNTRY_ID = "id";
	static final String KEY_COUNTRY_NAME = "name";

	// State table Columns names
	static final String KEY_STATE_ID = "id";
	static final String KEY_STATE_NAME = "name";
	// City table Columns names
	static final String KEY_CITY_ID = "id";
	static final String KEY_CITY_NAME = "name";

	/**
	 * Read-write handle used by every query below; it is separate from the handle SQLiteOpenHelper
	 * manages, which close() shuts.
	 */
	private SQLiteDatabase dataBase;
	private final Context dbContext;

	public AmericanDBHelper(Context dbContext) {
		super(dbContext, DATABASE_NAME, null, DATABASE_VERSION);
		this.dbContext = dbContext;
		if (checkDataBase()) {
			openDataBase();
		} else {
			try {
				// Creating an empty database first makes the databases folder and the file exist,
				// so the FileOutputStream in copyDataBase can open that path.
				this.getReadableDatabase();
				copyDataBase();
				// Releases the helper's own handle on the now overwritten file before the direct
				// read-write handle is opened on it.
				this.close();
				openDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database" + e);
			}
		}
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = dbContext.getAssets().open(DATABASE_NAME);
		String outFileName = DATABASE_PATH + DATABASE_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the asset; a 2500-byte file is written in chunks of 1024,
		// 1024 and 452 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public void openDataBase() throws SQLException {
		dataBase = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME,
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	public void closeDataBase() throws SQLException {
		if (dataBase != null) {
			dataBase.close();
		}
	}

	public Cordinates getSearchResult(String zipcode) {
		Cursor c1 = null;
		Cordinates cor = new Cordinates();
		try {
			// LIKE gets the argument unchanged: with no wildcard it matches the exact ZIP code,
			// while a % or _ inside zipcode widens the match.
			c1 = dataBase
					.rawQuery(
							"SELECT ZIPCode,Latitude,Longitude,city_id,state_id,country_id FROM zipcodes where ZIPCode like ?",
							new String[] { zipcode });
			if (c1 != null && c1.getCount() > 0) {
				// With several matching rows, getCordinates keeps the values of the last one.
				cor = getCordinates(c1, cor);
			} else {
				// Null, not an empty object, tells the caller the code was not found; any
				// exception also gives null.
				cor = null;
			}
			c1.close();
		} catch(Exception e){
			cor=null;
			System.out.println(e);
		}
		return cor;
	}

	public List<String> getZipcodeList() {
		List<String> zipcodelist = new ArrayList<String>();
		System.out.println("dataBase.getPath()" + dataBase.getPath());
		System.out.println("dataBase.getPath()"+dataBase.getPath());
		try {
			// Reads every ZIP code in table order; on an empty table moveToFirst fails and the
			// list stays empty.
			Cursor c1 = dataBase.rawQuery("select ZIPCode from zipcodes", null);
			if (c1.moveToFirst()) {
				if (c1 != null && c1.getCount() > 0) {
					do {
						zipcodelist.add(c1.getString(c1
								.getColumnIndex("ZIPCode")));
					} while (c1.moveToNext());
				}
				c1.close();
				System.out.println("row count" + c1.getCount());
			}
		} catch (Exception e) {
			// Errors are only printed, so a failure part way through returns the codes read so
			// far.
			System.out.println(e);
		}
		return zipcodelist;
	}
	public List<HashMap<String, String>> getCountryList(){
		List<HashMap<String, String>> countryList = new ArrayList<HashMap<String, String>>();
		Cursor c1 = null;
		try{
			// Each row becomes a map keyed by id and name; an empty table and a swallowed
			// exception both give an empty list.
			c1 = dataBase.rawQuery("select id,name from countries", null);
			if (c1.moveToFirst()) {
				if (c1 != null && c1.getCount() > 0) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", c1.getString(c1
								.getColumnIndex("id")));
						map.put("name", c1.getString(c1
								.getColumnIndex("name")));
						countryList.add(map);
					} while (c1.moveToNext());
				}
			}
		}catch (Exception e) {
		}
		c1.close();
		return countryList;
	}
	public List<HashMap<String, String>> getStateList(String country_id){
		List<HashMap<String, String>> stateList = new ArrayList<HashMap<String, String>>();
		Cursor c1 = null;
		try{
			// Only states whose country_id equals the given id, as maps with the same id and name
			// keys.
			c1 = dataBase.rawQuery("select id,name from states where country_id=?", new String[] {country_id});
			if (c1.moveToFirst()) {
				if (c1 != null && c1.getCount() > 0) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", c1.getString(c1
								.getColumnIndex("id")));
						map.put("name", c1.getString(c1
								.getColumnIndex("name")));
						stateList.add(map);
					} while (c1.moveToNext());
				}
			}
		}catch (Exception e) {
		}
		c1.close();
		return stateList;
	}
	public List<HashMap<String, String>> getCityList(String country_id,String state_id){
		List<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
		Cursor c1 = null;
		try{
			// Both ids must match, so a city is listed only under its own country and state pair.
			c1 = dataBase.rawQuery("select id,name from cities where country_id=? and state_id=?", new String[] {country_id,state_id});
			if (c1.moveToFirst()) {
				if (c1 != null && c1.getCount() > 0) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", c1.getString(c1
								.getColumnIndex("id")));
						map.put("name", c1.getString(c1
								.getColumnIndex("name")));
						cityList.add(map);
					} while (c1.moveToNext());
				}
			}
		}catch (Exception e) {
		}
		c1.close();
		return cityList;
	}
	

	/**
	 * Expects a cursor with Latitude, Longitude, city_id, state_id and country_id columns; each
	 * row overwrites the same fields, so the last row wins, and the cursor is closed here, so the
	 * caller cannot read it afterwards.
	 */
	public Cordinates getCordinates(Cursor c1, Cordinates cor) {
		if (c1.moveToFirst()) {
			do {
				cor.setLatitude(c1.getString(c1
						.getColumnIndex("Latitude")));
				cor.setLongtitude(c1.getString(c1
						.getColumnIndex("Longitude")));
				cor.setCityId(c1.getString(c1
						.getColumnIndex("city_id")));
				cor.setStateId(c1.getString(c1
						.getColumnIndex("state_id")));
				cor.setCountryId(c1.getString(c1
						.getColumnIndex("country_id")));
			} while (c1.moveToNext());
		}
		c1.close();
		return cor;
	}
	public List<String> getStateNameList(String country_id){
		List<String> statelist = new ArrayList<String>();
		Cursor c1 = null;
		try{
			c1 = dataBase.rawQuery("select name from states where country_id=? ", new String[] {country_id});
			if (c1.moveToFirst()) {
				if (c1 != null && c1.getCount() > 0) {
					do {
						statelist.add(c1.getString(c1.getColumnIndex("name")));
					} while (c1.moveToNext());
				}
			}
		}catch (Exception e) {
		}
		c1.close();
		return statelist;
	}
	public List<String> getCityNameList(String country_id,String state_id){
		List<String> citylist = new ArrayList<String>();
		Cursor c1 = null;
		try{
			c1 = dataBase.rawQuery("select name from cities where country_id=? and state_id=?", new String[] {country_id,state_id});
			if (c1.moveToFirst()) {
				if (c1 != null && c1.getCount() > 0) {
					do {
						citylist.add(c1.getString(c1.getColumnIndex("name")));
					} while (c1.moveToNext());
				}
			}
		}catch (Exception e) {
		}
		c1.close();
		return citylist;
	}

	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		boolean exist = false;
		try {
			// Opening read-only throws SQLiteException when the file cannot be opened, for example
			// before the first copy, which leaves exist false and makes the constructor copy the
			// asset.
			checkDB = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME,
					null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.
		}
		if (checkDB != null) {
			exist = true;
			checkDB.close();
		}
		return exist;
	}

	/**
	 * Left empty because the schema and rows come only from the copied asset, so the version
	 * number drives no migration either.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	public String getStateName(String state_id) {
		Cursor c1 = null;
		try {
			// Returns the first matching row's name; no match and a failed query both give an
			// empty string.
			c1 = dataBase.rawQuery("SELECT name FROM states where id like ?", new String[] { state_id });
			if (c1 != null && c1.getCount() > 0) {
				c1.moveToFirst();
				final String result = c1.getString(c1.getColumnIndex("name"));
				c1.close();
				return result;
			}
			c1.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return "";
	}
	public String getCityName(String city_id) {
		Cursor c1 = null;
		try {
			// Same lookup as getStateName against the cities table, with the same empty-string
			// result when nothing is found.
			c1 = dataBase.rawQuery("SELECT name FROM cities where id like ?", new String[] { city_id});
			if (c1 != null && c1.getCount() > 0) {
				c1.moveToFirst();
				final String result = c1.getString(c1.getColumnIndex("name"));
				c1.close();
				return result;
			}
			c1.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return "";
	}
}
