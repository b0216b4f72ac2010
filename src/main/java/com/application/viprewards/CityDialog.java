/*
 * Shows a searchable list of cities for the country and state held in ApplicationContext, loading
 * names and ids from a local database in a background task started when the view is created.
 * Typing in the search box filters the full name list into a second list, which is shown in its
 * place. Picking a city stores its name in the context, finds its id by name on a worker thread,
 * and writes the ids into static fields of ProfileActivity or AddDealActivity, chosen by the
 * current-activity string. It then swaps that fragment in. The home button goes back to
 * StateDialog.
 */
package com.application.viprewards;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.application.viprewards.db.AmericanDBHelper;
import com.application.viprewards.util.CustomListingAdapter;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityDialog extends Fragment {

	static final String KEY_CITY_ROOT = "Citie";
	/**
	 * Keys of each map in cityList; the click handler matches on the name and returns the id.
	 */
	static final String KEY_CITY_NAME = "name";
	static final String KEY_CITY_ID = "id";
	ApplicationContext applicationContext;
	PropertyReader reader;
	private String baseUrl;

	private ListView lv;
	EditText searchBox = null;
	int textlength = 0;

	/**
	 * Static, so it is shared by every instance; the loading task replaces it with a new list, so
	 * the clear in onPreExecute only empties the previous one.
	 */
	public static List<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	ProgressDialog myPd_ring;
	/**
	 * country_id and state_id are copied from the context in onCreateView; city_id is set only
	 * when a name matches, otherwise it keeps its prior value, which is null on a fresh fragment.
	 */
	String country_id, state_id, city_id;
	XMLParser parser;
	CustomListingAdapter adapter;
	/**
	 * Filtered names, rebuilt from clist on every text change.
	 */
	List<String> array_sort = new ArrayList<String>();
	String currentActivity;
	/**
	 * Full name list; empty until the loading task replaces it.
	 */
	List<String> clist = new ArrayList<String>();
	private String item=null;

	String xml;

	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));

		final View view = inflater.inflate(R.layout.location_list, container,
				false);

		// Lifts the StrictMode thread checks above API level 9, so disk or network work on the UI
		// thread is not flagged.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		applicationContext = ApplicationContext.getInstance();

		country_id = applicationContext.getDealCountryId();
		currentActivity = applicationContext.getCurrentActivity();
		state_id = applicationContext.getDealStateId();
		reader = PropertyReader.getInstance();
		baseUrl = reader.getProperties("BaseUrl");

		Button homeBtn = (Button) view.findViewById(R.id.home);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HomeTask md = new HomeTask();
				md.execute();
			}
		});

		TextView header = (TextView) view.findViewById(R.id.summary);
		header.setText("CITY LIST");
		lv = (ListView) view.findViewById(R.id.prodlist);
		adapter = new CustomListingAdapter(getActivity(), clist);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				myPd_ring = ProgressDialog.show(getActivity(), "",
						"Loading please wait..", true);
				myPd_ring.setCancelable(false);
				lv.getSelectedItem();

				// Reads from whichever adapter is current, so during a search the position indexes
				// the filtered list the user sees.
				item = (String) lv.getAdapter().getItem(position);

				// Any currentActivity other than "ProfileActivity" sends the choice to
				// AddDealActivity; the city itself goes back through the context.
				if (currentActivity.equalsIgnoreCase("ProfileActivity")) {
					ProfileActivity.state_id = state_id;
				} else {
					AddDealActivity.state_id = state_id;
				}
				applicationContext.setMemberCity(item);

				// The name lookup runs off the UI thread; the fragment switch below is posted back
				// to the UI thread.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// look up the id of the selected city by its name
							for (int i = 0; i < cityList.size(); i++) {
								if (cityList.get(i).get(KEY_CITY_NAME).trim()
										.equalsIgnoreCase(item)) {
									city_id = cityList.get(i).get(KEY_CITY_ID).trim();
									break;
								}
							}

							if (currentActivity.equalsIgnoreCase("ProfileActivity")) {
								ProfileActivity.city_id = city_id;
							} else {
								AddDealActivity.city_id = city_id;
							}

							// The Thread here serves only as a Runnable; runOnUiThread calls its
							// run on the UI thread and no new thread starts.
							getActivity().runOnUiThread(new Thread(new Runnable() {
							    public void run() {
							    	if (currentActivity.equalsIgnoreCase("ProfileActivity")) {
										FragmentTransaction ft = getFragmentManager() .beginTransaction();
										Fragment frg = new ProfileActivity();

										ft.replace(R.id.realtabcontent, frg);
										ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
										ft.addToBackStack(null);

										// Start the animated transition.
										ft.commit();
									} else {
										// Writes the country, city and state ids back to the
										// context and marks AddDealActivity as current before
										// switching to it.
										applicationContext.setDealCountryId(country_id);
										applicationContext.setDealCityId(city_id);
										applicationContext.setDealStateId(state_id);
										applicationContext.setCurrentActivity("AddDealActivity");
										FragmentTransaction ft = getFragmentManager().beginTransaction();
										Fragment frg = new AddDealActivity();
										ft.replace(R.id.realtabcontent, frg);
										ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
										ft.addToBackStack(null);

										// Start the animated transition.
										ft.commit();
									}
							    }
							}));
							
							// Dismissal is requested right after posting, without waiting for the
							// transaction to run.
							Utils.dismissProgressDialog(getActivity(), myPd_ring);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
		}); // -- click event end

		searchBox = (EditText) view.findViewById(R.id.searchComponent);

		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Keeps names at least as long as the query that contain it, ignoring case; for
				// the query "san", "Pleasanton" is kept and "Sa" is skipped for length, while an
				// empty query keeps every name.
				textlength = searchBox.getText().length();

				array_sort.clear();

				for (int i = 0; i < clist.size(); i++) {
					if (textlength <= clist.get(i).length()) {
						if (clist
								.get(i)
								.toLowerCase()
								.contains(
										searchBox.getText().toString()
												.toLowerCase())) {
							array_sort.add(clist.get(i));
						}
					}
				}

				// A fresh adapter is built on every keystroke, replacing the previous one.
				adapter = new CustomListingAdapter(getActivity(), array_sort);
				lv.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		MyTaskState task = new MyTaskState();
		task.execute();

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		ApplicationContext.getInstance().setForegroundActivity(getActivity());
	}

	/**
	 * Returns to StateDialog; doInBackground only posts the transaction to the UI thread, and the
	 * current activity is set to "AddDealActivity" whatever the origin.
	 */
	private class HomeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {

			Utils.dismissProgressDialog(getActivity(), myPd_ring);
		}

		@Override
		protected void onPreExecute() {
			myPd_ring = Utils.showProgressDialog(getActivity(),
					"", "Loading Please Wait...", true,
					false, myPd_ring);

		}

		@Override
		protected Void doInBackground(Void... params) {
			getActivity().runOnUiThread(new Thread(new Runnable() {
				public void run() {
					applicationContext.setDealCountryId(country_id);
					applicationContext.setCurrentActivity("AddDealActivity");
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					Fragment frg = new StateDialog();
					ft.replace(R.id.realtabcontent, frg);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);

					// Start the animated transition.
					ft.commit();
				}

			}));
			return null;
		}

	}

	/**
	 * This task's own myPd_ring hides the outer field, so its dialog is separate from those of the
	 * click handler and HomeTask.
	 */
	private class MyTaskState extends AsyncTask<Void, Void, Void> {
		ProgressDialog myPd_ring;

		@Override
		protected void onPreExecute() {
			myPd_ring = Utils.showProgressDialog(getActivity(),
					"", "Loading please wait..", true,
					false, myPd_ring);
			cityList.clear();
			applicationContext = ApplicationContext.getInstance();
		}

		@Override
		protected Void doInBackground(Void... params) {

			AmericanDBHelper db = null;
			db = new AmericanDBHelper(getActivity());

			// Both lists are replaced with new objects, so the adapter built in onCreateView still
			// holds the old empty clist; onPostExecute builds a new adapter for that reason.
			cityList = db.getCityList(country_id,state_id);
			clist = db.getCityNameList(country_id,state_id);
			System.out.println("cityList"+cityList.size());
			db.closeDataBase();
			db.close();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter = new CustomListingAdapter(getActivity(), clist);
			lv.setAdapter(adapter);
			
			// onPostExecute already runs on the UI thread; this post only queues the notify and
			// the dismissal behind the current work.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					adapter .notifyDataSetChanged();
					Utils.dismissProgressDialog(getActivity(), myPd_ring);
				}
			});
		
		}
	}
}
