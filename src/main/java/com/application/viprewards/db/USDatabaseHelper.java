/*
 * Opens the same bundled AmericanDB.db as AmericanDBHelper, copying it from the assets when
 * needed, and answers free-text place searches for the autocomplete adapter. The constructor
 * copies the asset whenever checkDataBase finds the file missing or without a usable uscities
 * table. After that it holds one read-write handle for all queries. getSearchResult picks the
 * zipcodes or the uscities table by whether the input is all digits and builds display labels. The
 * remaining methods list state and city names or fill a Cordinates from a cursor.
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
import java.util.List;

public class USDatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_PATH = "/data/data/com.application.viprewards/databases/";

	/**
	 * Both helpers open the same file name; with onCreate and onUpgrade empty, this number drives
	 * no schema change.
	 */
	private static final int DATABASE_VERSION = 2;
	// Database name
	private static String DATABASE_NAME = "AmericanDB.db";

	private SQLiteDatabase dataBase;
	private final Context dbContext;

	public USDatabaseHelper(Context dbContext) {
		super(dbContext, DATABASE_NAME, null, DATABASE_VERSION);
		this.dbContext = dbContext;
		if (checkDataBase()) {
			openDataBase();
		} else {
			try {
				this.getReadableDatabase();
				copyDataBase();
				this.close();
				openDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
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

	public ArrayList<Cordinates> getSearchResult(String search_result) {
		ArrayList<Cordinates> cords = new ArrayList<Cordinates>();
		Cursor c = null;
		try {
			// An all-digit input is treated as a partial ZIP code: "930" becomes the pattern %930%
			// and the label reads City, State - ZIP. The empty string fails this test because +
			// needs at least one digit, so it goes to the city branch as %%, which matches every
			// city and returns the first ten.
			if (search_result.matches("[0-9]+")) {
				c = dataBase
						.rawQuery(
								"SELECT Latitude,Longitude,City,State,ZIPCode from zipcodes where ZIPcode like ? order by City LIMIT 10",
								new String[] { "%" + search_result + "%" });
				if (c != null && c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							Cordinates cor = new Cordinates();
							// Columns are read by position, so they depend on the order in the
							// SELECT.
							cor.setLatitude(c.getString(0));
							cor.setLongtitude(c.getString(1));
							cor.setName(c.getString(2) + ", " + c.getString(3)
									+ " - " + c.getString(4));
							cords.add(cor);
						} while (c.moveToNext());
					}
					c.close();
				}
			} else {
				// The lon column is renamed lng, and the label is City, State without a ZIP code.
				c = dataBase
						.rawQuery(
								"SELECT lat,lon as lng,city,state FROM uscities  where city like ? order by city asc limit 10",
								new String[] { "%" + search_result + "%" });
				if (c != null && c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							Cordinates cor = new Cordinates();
							cor.setLatitude(c.getString(0));
							cor.setLongtitude(c.getString(1));
							cor.setName(c.getString(2) + ", " + c.getString(3));
							cords.add(cor);
						} while (c.moveToNext());
					}
					c.close();
				}
			}
		} catch (Exception e) {
		}
		// A null input or a failed query leaves the list empty rather than throwing.
		return cords;
	}

	public List<String> getStateList() {
		List<String> statelist = new ArrayList<String>();
		Cursor c1 = null;
		try {
			// All states in table order, with no country filter.
			c1 = dataBase.rawQuery("select name from states", null);
			if (c1.moveToFirst()) {
				if (c1 != null && c1.getCount() > 0) {
					do {
						statelist.add(c1.getString(c1.getColumnIndex("name")));
					} while (c1.moveToNext());
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		c1.close();
		return statelist;
	}

	public List<String> getCityList() {
		List<String> citylist = new ArrayList<String>();
		Cursor c1 = null;
		try {
			// Joins each city to its state by state_id and formats entries as City,State with no
			// space after the comma.
			c1 = dataBase
					.rawQuery(
							"select c.name as cityname,s.name as statename  from states s,cities c where s.id=c.state_id",
							null);
			if (c1.moveToFirst()) {
				if (c1 != null && c1.getCount() > 0) {
					do {
						String city = c1.getString(c1
								.getColumnIndex("cityname"));
						String state = c1.getString(c1
								.getColumnIndex("statename"));
						citylist.add(city + "," + state);
					} while (c1.moveToNext());
				}
			}
		} catch (Exception e) {
		}
		c1.close();
		return citylist;
	}

	/**
	 * Reads lat, lng and name by column name, keeps the last row's values and closes the cursor.
	 */
	public Cordinates getCordinates(Cursor c1, Cordinates cor) {
		if (c1.moveToFirst()) {
			do {
				cor.setLatitude(c1.getString(c1.getColumnIndex("lat")));
				cor.setLongtitude(c1.getString(c1.getColumnIndex("lng")));
				cor.setName(c1.getString(c1.getColumnIndex("name")));
			} while (c1.moveToNext());
		}
		c1.close();
		return cor;
	}

	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		boolean exist = false;
		try {
			checkDB = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME,
					null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.
		}
		if (checkDB != null) {
			// the copied database must also contain the uscities table
			try {
				// Only whether this query compiles matters; a missing uscities table throws here,
				// exist stays false, and the constructor copies the asset over the old file again.
				Cursor c = checkDB
						.rawQuery(
								"SELECT lat,lon as lng,city,state FROM uscities  where city like ? order by city asc limit 10",
								new String[] { "%" + "Fresno" + "%" });
				if (c != null) {
					exist = true;
					c.close();
				}
			} catch (SQLiteException e) {
			}
			checkDB.close();
		}
		return exist;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
