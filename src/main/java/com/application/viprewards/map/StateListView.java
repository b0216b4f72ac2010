/*
 * Shows a searchable list of state names for the country id passed in the launching intent, loaded
 * from a states XML feed. onCreate binds the list to an adapter over slist and starts MyTaskState,
 * which parses each state element into stateList off the main thread; onPostExecute then copies
 * the names into slist in the same order and refreshes. A tap looks up the tapped name in
 * stateList to get its id and city count: a positive count opens CityListView, otherwise the name
 * becomes the saved current city and BaseActivity opens. Typing in the search box narrows the
 * shown names with a case-insensitive substring match.
 */
package com.application.viprewards.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

public class StateListView extends Activity {
	static final String KEY_STATE_ROOT = "state";
	/**
	 * Child element names read from each state element; the same strings are the keys of every
	 * stateList map.
	 */
	static final String KEY_STATE_ID = "state_id";
	static final String KEY_STATE_NAME = "state_name";
	static final String KEY_CITY_COUNT = "citycount";

	EditText searchBox = null;
	int textlength = 0;
	ListView lv;

	Document doc;
	ProgressDialog myPd_ring;
	ApplicationContext applicationContext;
	NodeList nl;
	/**
	 * country_id comes from the intent extra; a missing extra leaves it null, which string
	 * concatenation writes into the request URL as the text "null".
	 */
	String xml, state_id, city_id, country_id;;
	XMLParser parser;
	PropertyReader reader;

	CustomListingAdapter adapter;
	/**
	 * slist backs the first adapter and gets names in stateList order, while array_sort holds the
	 * filtered subset shown during a search.
	 */
	List<String> slist = new ArrayList<String>();
	List<HashMap<String, String>> stateList = new ArrayList<HashMap<String, String>>();
	List<String> array_sort = new ArrayList<String>();

	private String baseUrl;
	private String item = null;
	public int pageNumber = 1;
	public int recordPerPage = 5000;
	/**
	 * Set by the tap lookup and decides which screen opens next.
	 */
	int cityCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_list);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// On API levels above 9 this lifts every StrictMode thread check for the current thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		ImageView banner = (ImageView) findViewById(R.id.points);
		banner.setBackgroundResource(R.drawable.squaregraybutton);
		banner.getBackground().setAlpha(150);
		banner.setImageResource(R.drawable.blank);

		applicationContext = ApplicationContext.getInstance();

		country_id = getIntent().getStringExtra("country_id");

		reader = PropertyReader.getInstance();
		// Prefix for the request path built in doInBackground.
		baseUrl = reader.getProperties("BaseUrl");

		Button homeBtn = (Button) findViewById(R.id.home);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView tv = (TextView) findViewById(R.id.summary);
		tv.setText("STATE LIST");

		lv = (ListView) findViewById(R.id.prodlist);
		// The adapter wraps slist itself, so onPostExecute fills slist and calls
		// notifyDataSetChanged.
		adapter = new CustomListingAdapter(this, slist);
		lv.setAdapter(adapter);

		// Started only after the adapter is attached, so the refresh in onPostExecute reaches the
		// list.
		MyTaskState task = new MyTaskState();
		task.execute();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent,
                                    final View view, final int position, final long id) {
				// The dialog cannot be cancelled by the user; each branch below and the catch
				// block dismiss it.
				myPd_ring = ProgressDialog.show(StateListView.this, "",
						"Loading please wait..", true);
				myPd_ring.setCancelable(false);

				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							lv.getSelectedItem();
							// Reads from the adapter currently attached, so after a search the
							// position indexes the filtered array_sort rather than slist.
							String item = (String) lv.getAdapter().getItem(position);

							// Linear scan with trimmed, case-insensitive name comparison; the
							// first match wins. With no match, state_id and cityCount keep the
							// values from an earlier tap, or null and 0.
							for (int i = 0; i < stateList.size(); i++) {

								if (stateList.get(i)
										.get(KEY_STATE_NAME)
										.trim()
										.equalsIgnoreCase(
												item)) {
									state_id = stateList
											.get(i)
											.get(KEY_STATE_ID)
											.trim();

									// A missing or non-numeric citycount throws
									// NumberFormatException, which the catch below handles.
									cityCount = Integer
											.parseInt(stateList
													.get(i)
													.get(KEY_CITY_COUNT)
													.trim());
									break;
								}

							}

							// For example, a citycount of "12" opens CityListView, while "0" takes
							// the map branch.
							if (cityCount > 0) {
								Intent i = new Intent(StateListView.this,
										CityListView.class);
								i.putExtra("country_id", country_id);
								i.putExtra("state_id", state_id);
								i.putExtra("state_name", item);
								startActivity(i);
								myPd_ring.dismiss();
							} else {
								savePreferences("currentCity", item);
								MapUtil mapUtil = new MapUtil(
										StateListView.this);
								mapUtil.getCoOrdinatesFromCity(item);

								Intent i = new Intent(StateListView.this,
										BaseActivity.class);
								startActivity(i);
								myPd_ring.dismiss();
								// Only this branch finishes the activity, so Back from
								// BaseActivity does not return to the state list.
								finish();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							myPd_ring.dismiss();
						}
					}
				});
				thread.start();

			}

		});

		searchBox = (EditText) findViewById(R.id.searchComponent);

		searchBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Names shorter than the query are skipped before the substring test. Example:
				// query "new" keeps "New York" and "New Jersey" but not "Nevada".
				textlength = searchBox.getText().length();

				array_sort.clear();

				for (int i = 0; i < slist.size(); i++) {
					if (textlength <= slist.get(i).length()) {

						if (slist
								.get(i)
								.toLowerCase()
								.contains(
										searchBox.getText().toString()
												.toLowerCase())) {
							array_sort.add(slist.get(i));
						}
					}

				}

				// A fresh adapter is attached on each keystroke; an empty query matches every name
				// and shows the full list again.
				adapter = new CustomListingAdapter(StateListView.this,
						array_sort);

				lv.setAdapter(adapter);

			}
		});
	}

	private class MyTaskState extends AsyncTask<Void, Void, Void> {

		/**
		 * A separate dialog from the activity field of the same name, dismissed in onPostExecute.
		 */
		ProgressDialog myPd_ring;

		@Override
		protected void onPreExecute() {
			myPd_ring = ProgressDialog.show(StateListView.this, "",
					"Loading please wait..", true);
			myPd_ring.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Cleared first so a repeated run does not duplicate entries.
			stateList.clear();
			// With country id 5 and key K this requests baseUrl +
			// "/states.xml?apikey=K&country_id=5".
			String url = "/states.xml?apikey="
					+ applicationContext.getApiKey()
					+ "&country_id="
					+ country_id;
			parser = new XMLParser();
			xml = parser.getXmlFromUrl(baseUrl + url);
			doc = parser.getDomElement(xml);
			// An unparseable response shows the exit alert; a document with no state elements
			// shows "Data Does Not Exist".
			if (doc != null) {

				// Each <state> element adds one entry to stateList. onPostExecute adds the names to
				// slist in the same order.
				NodeList nl = doc.getElementsByTagName("state");
				if (nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength(); i++) {
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);

						// adding each child node to HashMap key => value
						map.put(KEY_STATE_ID, parser.getValue(e, KEY_STATE_ID));
						map.put(KEY_CITY_COUNT,
								parser.getValue(e, KEY_CITY_COUNT));
						map.put(KEY_STATE_NAME,
								parser.getValue(e, KEY_STATE_NAME));

						// adding HashList to ArrayList
						stateList.add(map);
					}
				} else {
					Utils.showMessage("Data Does Not Exist", StateListView.this);
				}
			} else {
				Utils.showExitAlert(StateListView.this);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so slist is only changed there.
			for (HashMap<String, String> map : stateList) {
				slist.add(map.get(KEY_STATE_NAME));
			}
			adapter.notifyDataSetChanged();
			myPd_ring.dismiss();
		}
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

	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}
}
