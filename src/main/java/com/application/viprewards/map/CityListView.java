/*
 * Shows the cities of one state, named by the intent's country_id and state_id, as a searchable
 * list. When a city is tapped, its name and coordinates are stored and BaseActivity opens.
 * loadCities starts a background thread that calls getCityList page by page, and each page's
 * cities are posted to the UI thread. There clist, the adapter's names, and the static cityList,
 * the full records, grow in step. The stopLoading flag ends the paging on an empty page, on a
 * missing document or in onDestroy, and item clicks look names up in cityList, so both lists must
 * hold the same cities.
 */
package com.application.viprewards.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.BaseActivity;
import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.util.CustomListingAdapter;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CityListView extends Activity {

	static final String KEY_CITY_ROOT = "city";
	static final String KEY_CITY_NAME = "city_name";
	static final String KEY_CITY_ID = "city_id";
	static final String KEY_LATITUDE = "latitude";
	static final String KEY_LONGITUDE = "longitude";

	/**
	 * Polled by the paging thread and set when a page comes back empty, when a page cannot be
	 * fetched, or when the activity is destroyed.
	 */
	private volatile boolean stopLoading = false;

	Document doc;
	XMLParser parser;
	String xml, country_id,state_id,city_id;
	private String state_name;
	NodeList nl;

	MapUtil mapUtil = null;

	ApplicationContext applicationContext;
	/**
	 * Static, so it outlives this activity and is shared by every instance; loadCities clears it
	 * before loading.
	 */
	public static List<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();

	CustomListingAdapter adapter;
	EditText searchBox = null;
	int textlength = 0;

	/**
	 * Holds the names matching the search text, while clist keeps the full set.
	 */
	List<String> array_sort = new ArrayList<String>();
	private ListView lv;
	List<String> clist = new ArrayList<String>();

	PropertyReader reader;
	private String baseUrl;

	LocationListener mlocListener;
	LocationManager mlocManager;

	ProgressDialog progress;
	public static ProgressDialog myPd_ring;

	private boolean isloading = false; 
	public int currentPage = 0;
	/**
	 * Sent as records-per-page. currentPage is raised before each fetch, so the first request asks
	 * for page 1.
	 */
	public int displayPerPage = 1000;

	private String item = null;

	private int firstVisible = 0;
	private int visibleCount = 0;
	private int totalItemCount = 0;
	private int currentScrollState = 0;
	private MyTaskCity task;
	int loadedItems = 0;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_list);

		// From here on, uncaught exceptions on any thread, including the paging thread, go to
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// On API levels above 9, the permissive policy stops StrictMode from flagging disk or
		// network work done on the UI thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		ImageView banner = (ImageView) findViewById(R.id.points);
		banner.setBackgroundResource(R.drawable.squaregraybutton);
		banner.getBackground().setAlpha(150);
		banner.setImageResource(R.drawable.blank);
		
		Intent i = getIntent();
		country_id = i.getStringExtra("country_id");
		state_id = i.getStringExtra("state_id");
		state_name = i.getStringExtra("state_name");

		reader = PropertyReader.getInstance();
		baseUrl = reader.getProperties("BaseUrl");

		applicationContext = ApplicationContext.getInstance();

		Button homeBtn = (Button) findViewById(R.id.home);
		homeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				CityListView.this.finish();
			}
		});

		TextView heading = (TextView) findViewById(R.id.summary);
		heading.setText("CITY LIST");


		lv = (ListView) findViewById(R.id.prodlist);
		adapter = new CustomListingAdapter(this, clist);
		lv.setAdapter(adapter);
		loadCities();

		// Finds the record by trimmed, case-insensitive name, and the first match wins. If nothing
		// matches, map stays empty and the stored coordinates are null.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				String item;
				HashMap<String, String> map= new HashMap<String, String>();

				myPd_ring = ProgressDialog.show(CityListView.this, "",
						"Loading please wait..", true);
				myPd_ring.setCancelable(false);

				lv.getSelectedItem();
				item = (String) lv.getAdapter().getItem(position);
				for(int i=0;i<cityList.size();i++)
				{
					if(cityList.get(i).get("city_name").trim().equalsIgnoreCase(item))
					{
						map=cityList.get(i);
						break;
					}
				}
				// Stores the city under currentCity and its coordinates under lattitude and
				// longitude in the default preferences. It mirrors them into ApplicationContext
				// before BaseActivity starts.
				savePreferences("currentCity",item);

				applicationContext.setLatitude(map.get("latitude"),CityListView.this);
				savePreferences("lattitude",map.get("latitude"));

				applicationContext.setLongtitude(map.get("longitude"),CityListView.this);
				savePreferences("longitude",map.get("longitude"));

				applicationContext.setCurrentCityName(item, CityListView.this);
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							Intent i = new Intent(CityListView.this,  BaseActivity.class);
							startActivity(i);
						} catch (Exception e) {
						}
					}
				});
				thread.start();

			}
		});


		searchBox = (EditText)findViewById(R.id.searchComponent);
		searchBox.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			// Each change refilters the whole clist: a name is kept when it contains the typed
			// text ignoring case, so typing "st" keeps "Boston". The length test only skips names
			// shorter than the text, which could not contain it. A new adapter over array_sort
			// then replaces the old one.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textlength = searchBox.getText().length();
				array_sort.clear();
				for (int i = 0; i <  clist.size(); i++)
				{
					if (textlength <= clist.get(i).length())
					{
						if(clist.get(i).toLowerCase().contains(searchBox.getText().toString().toLowerCase()))
						{
							array_sort.add(clist.get(i));
						}
					}
				}
				adapter = new CustomListingAdapter(CityListView.this,array_sort);
				lv.setAdapter(adapter);
			}
		});
	}

	/**
	 * Clears both lists, starts the paging thread and returns at once. Page results are posted to
	 * the UI thread, so they run only after this method returns, and the adapter swap at its end
	 * binds a fresh adapter to the still-empty clist that later pages fill.
	 */
	private void loadCities()
	{
		cityList.clear();
		clist.clear();

		progress = new ProgressDialog(this);
		progress.setIndeterminate(true);
		progress.setCancelable(false);

		// Fetches page after page until an empty page stops the loop
		new Thread(new Runnable() {
			public void run() {
				// The flag is read only before each page, so a page already requested still
				// completes. For example, if page 1 returns 1000 cities and page 2 returns none,
				// getCityList sets the flag during the second pass and the loop ends after two
				// requests.
				while (!stopLoading) {
					currentPage++;

					// Dialog calls are posted to the UI thread because this loop runs on a
					// background thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.setMessage(" Loading Page - "+currentPage);
							progress.show();
						}
					});

					getCityList();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
						}
					});

				}
			}
		}).start();
		adapter.notifyDataSetChanged();
		adapter = new CustomListingAdapter(CityListView.this,clist);
		lv.setAdapter(adapter);
	}


	@Override
	protected void onResume() {
		super.onResume();
		VipRewardsApplication.activityResumed();
	}
	@Override
	protected void onPause() {
		super.onPause();
		VipRewardsApplication.activityPaused();
	}
	/**
	 * commit writes the value synchronously on the calling thread, here the UI thread.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Fetches page currentPage and appends each city to clist and cityList together, so index i
	 * refers to the same city in both. A missing document stops the paging and shows the exit
	 * alert.
	 */
	public void getCityList() {
		applicationContext = ApplicationContext.getInstance();

		// With displayPerPage 1000 and currentPage 2, the query ends with
		// records-per-page=1000&page-number=2.
		String url = "/cities.xml?apikey="+applicationContext.getApiKey()+"&country_id="+country_id+"&state_id="+state_id+"&records-per-page="+
				displayPerPage+"&page-number="+currentPage;
		parser = new XMLParser();
		xml = parser.getXmlFromUrl(baseUrl + url);

		doc = parser.getDomElement(xml);
		if(doc != null)
		{
			// Each city element becomes one record holding id, name, latitude and longitude, as
			// read by XMLParser.getValue.
			NodeList nl = doc.getElementsByTagName(KEY_CITY_ROOT);
			if(nl.getLength()>0) {
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					map.put(KEY_CITY_ID, parser.getValue(e, KEY_CITY_ID));
					map.put(KEY_CITY_NAME, parser.getValue(e, KEY_CITY_NAME));
					map.put(KEY_LATITUDE, parser.getValue(e, KEY_LATITUDE));
					map.put(KEY_LONGITUDE, parser.getValue(e, KEY_LONGITUDE));

					// clist backs the adapter, so both lists change on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clist.add(map.get(KEY_CITY_NAME));
							cityList.add(map);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
			else
			{
				// An empty page means the last page was already read, so paging ends here.
				stopLoading = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The final adapter swap happens only if earlier pages produced at least
						// one city.
						if(cityList.size()>0) {
							adapter.notifyDataSetChanged();
							adapter = new CustomListingAdapter(CityListView.this,clist);
							lv.setAdapter(adapter);

							progress.dismiss();
						}
					}
				});
			}
		}
		else
		{
			// When no document can be parsed, the paging ends and the exit alert is shown.
			stopLoading = true;
			Utils.showExitAlert(CityListView.this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the flag ends the paging thread after its current page, and dismissing the
		// dialog keeps it from outliving the activity.
		stopLoading = true;
		if(progress!=null&&progress.isShowing()){
			progress.dismiss();
		}
	}

	/**
	 * Runs getCityList for the current page off the UI thread, between showing and dismissing its
	 * own modal dialog. That dialog field shadows the static one of the same name.
	 */
	private class MyTaskCity extends AsyncTask<Void, Void, Void>{

		ProgressDialog myPd_ring;

		@Override
		protected void onPreExecute() {

			myPd_ring = ProgressDialog.show(CityListView.this, "", "Loading Page "+(currentPage+1), true);
			myPd_ring.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			getCityList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			myPd_ring.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
}
