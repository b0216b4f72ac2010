/*
 * Loads up to 500 countries in one request through an AsyncTask and shows their names in a
 * searchable list. Tapping a name opens StateListView with that country's id. doInBackground fills
 * the static countryHashList off the UI thread, and onPostExecute copies the names into
 * countriesList, which backs the adapter. The click handler looks names back up in
 * countryHashList, so the two lists must stay in step.
 */
package com.application.viprewards.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.util.CustomListingAdapter;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CountryListView extends Activity {

	/**
	 * DOM tag lookups are case-sensitive, so only elements named exactly Country are read.
	 */
	static final String KEY_COUNTRY_ROOT = "Country";
	static final String KEY_COUNTRY_NAME = "country_name";
	static final String KEY_COUNTRY_ID = "country_id";

	Document doc;
	XMLParser parser;
	String xml;
	NodeList nl;

	ProgressDialog myPd_ring;

	ApplicationContext applicationContext;
	/**
	 * Static, so one list is shared by every instance and kept after the activity ends; the loader
	 * clears it at the start of each run.
	 */
	public static List<HashMap<String, String>> countryHashList = new ArrayList<HashMap<String, String>>();

	CustomListingAdapter adapter;
	EditText searchBox = null;
	int textlength = 0;

	/**
	 * Names shown by the adapter; array_sort receives the search matches.
	 */
	List<String> countriesList = new ArrayList<String>();
	List<String> array_sort = new ArrayList<String>();

	private ListView lv;
	private String country_id;

	PropertyReader reader;
	private String baseUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_list);

		ImageView banner = (ImageView) findViewById(R.id.points);
		banner.setBackgroundResource(R.drawable.squaregraybutton);
		banner.getBackground().setAlpha(150);
		banner.setImageResource(R.drawable.blank);
		
		reader = PropertyReader.getInstance();
		baseUrl = reader.getProperties("BaseUrl");

		Button homeBtn = (Button) findViewById(R.id.home);
		homeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				CountryListView.this.finish();
			}
		});

		TextView heading = (TextView) findViewById(R.id.summary);
		heading.setText("Country List");


		lv = (ListView) findViewById(R.id.prodlist);
		adapter = new CustomListingAdapter(this, countriesList);
		lv.setAdapter(adapter);


		// The task runs once per onCreate, and the list stays empty until its onPostExecute adds
		// the names.
		MyTaskCountry task = new MyTaskCountry();
		task.execute();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Matches the tapped name against countryHashList by trimmed, case-insensitive
			// comparison and takes the first hit. If nothing matches, country_id keeps its
			// previous value, which is null on the first tap.
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				String item;
				myPd_ring = ProgressDialog.show(CountryListView.this, "",
						"Loading please wait..", true);
				myPd_ring.setCancelable(false);
				lv.getSelectedItem();
				item = (String) lv.getAdapter().getItem(position);
				for(int i=0;i<countryHashList.size();i++)
				{
					if(countryHashList.get(i).get("country_name").trim().equalsIgnoreCase(item))
					{
						country_id =countryHashList.get(i).get("country_id").trim();
						break;
					}
				}
				// StateListView receives the id as the country_id extra, and the wait dialog is
				// dismissed right after startActivity returns.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							Intent i = new Intent(CountryListView.this,  StateListView.class);
							i.putExtra("country_id", country_id);
							startActivity(i);
							myPd_ring.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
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
			// Each change refilters the full countriesList: a name stays when it contains the
			// typed text ignoring case, so "an" keeps "France". Names shorter than the text are
			// skipped before the contains test, and a new adapter over array_sort then replaces
			// the old one.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textlength = searchBox.getText().length();
				array_sort.clear();
				for (int i = 0; i <  countriesList.size(); i++)
				{
					if (textlength <= countriesList.get(i).length())
					{
						if(countriesList.get(i).toLowerCase().contains(searchBox.getText().toString().toLowerCase()))
						{
							array_sort.add(countriesList.get(i));
						}
					}
				}
				adapter = new CustomListingAdapter(CountryListView.this,array_sort);
				lv.setAdapter(adapter);
			}
		});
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

	private class MyTaskCountry extends AsyncTask<Void, Void, Void>{

		ProgressDialog myPd_ring;

		@Override
		protected void onPreExecute() {

			myPd_ring = ProgressDialog.show(CountryListView.this, "", "Loading please wait..", true);
			myPd_ring.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Clearing first keeps a rerun from duplicating countries. Only one response is read,
			// asking for 500 records and no page number.
			countryHashList.clear();
			applicationContext = ApplicationContext.getInstance();

			String url = "/countries.xml?apikey="+applicationContext.getApiKey()+"&records-per-page=500";
			parser = new XMLParser();
			xml = parser.getXmlFromUrl(baseUrl + url);

			doc = parser.getDomElement(xml);
			if(doc != null)
			{
				NodeList nl = doc.getElementsByTagName(KEY_COUNTRY_ROOT);
				// A document without Country elements shows a "Data Does Not Exist" message, while
				// no document at all shows the exit alert.
				if(nl.getLength()>0)
				{
					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						map.put(KEY_COUNTRY_ID, parser.getValue(e, KEY_COUNTRY_ID));
						map.put(KEY_COUNTRY_NAME, parser.getValue(e, KEY_COUNTRY_NAME));

						countryHashList.add(map);
					}
				}
				else
				{
					Utils.showMessage("Data Does Not Exist", CountryListView.this);
				}
			}
			else
			{
				Utils.showExitAlert(CountryListView.this);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// countriesList backs the adapter, so it is filled here, on the UI thread, from
			// countryHashList in the same order: index i refers to the same country in both.
			for (HashMap<String, String> map : countryHashList) {
				countriesList.add(map.get(KEY_COUNTRY_NAME));
			}
			// Notifying once after the copy makes the list show every name together.
			adapter.notifyDataSetChanged();
			myPd_ring.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
}
