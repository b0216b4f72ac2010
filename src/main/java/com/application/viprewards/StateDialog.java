/*
 * Lists the states of the deal country read from ApplicationContext and leads on to CityDialog.
 * MyTaskCountry loads the state maps and names from AmericanDBHelper and binds the names to the
 * list. Typing filters those names into array_sort and rebinds. Tapping a name stores it, finds
 * its id in stateList and sets the country and state ids in ApplicationContext. It then replaces
 * the content area with CityDialog on the back stack. The home button runs HomeTask, which swaps
 * in AddDealActivity the same way.
 */
package com.application.viprewards;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class StateDialog extends Fragment {
	static final String KEY_STATE_ROOT = "State";
	static final String KEY_STATE_ID = "id";
	static final String KEY_STATE_NAME = "name";

	ProgressDialog myPd_ring;
	NodeList nl;
	private String baseUrl;

	EditText searchBox = null;

	int textlength = 0;
	List<String> array_sort = new ArrayList<String>();
	List<String> slist = new ArrayList<String>();

	CustomListingAdapter adapter;
	String xml;
	String currentActivity;
	private ListView lv;
	Document doc;
	XMLParser parser;

	/**
	 * Static, so it is shared by every instance; MyTaskCountry clears it before each load.
	 */
	public static List<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	String state_id;
	String city_id;
	ApplicationContext applicationContext;
	String country_id;
	PropertyReader reader;
	List<HashMap<String, String>> stateList = new ArrayList<HashMap<String, String>>();
	private String item=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));

		View view = inflater.inflate(R.layout.location_list, container, false);

		if(Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		applicationContext = ApplicationContext.getInstance();
		country_id = applicationContext.getDealCountryId();
		currentActivity = applicationContext.getCurrentActivity();
		reader = PropertyReader.getInstance();

		baseUrl = reader.getProperties("BaseUrl");

		Button homeBtn = (Button) view.findViewById(R.id.home);
		homeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				HomeTask md = new HomeTask();
				md.execute();
			}
		});

		TextView summary = (TextView) view.findViewById(R.id.summary);
		summary.setText("STATE LIST");

		lv = (ListView) view.findViewById(R.id.prodlist);

		adapter = new CustomListingAdapter(getActivity(), slist);

		lv.setAdapter(adapter);
		System.out.println("statedialog");
		System.out.println("slist.size()" + slist.size());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				myPd_ring = Utils.showProgressDialog(getActivity(), "",
						"Loading please wait..", true, false, myPd_ring);
				Object listItem = lv.getSelectedItem();
				// Reads from the adapter now on the list, so in a filtered view the position maps
				// to the filtered name.
				item = (String) lv.getAdapter().getItem(position);
				// The pick goes back through the context, which the profile and its edit form read.
				applicationContext.setState(item);

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {

						try {

							FragmentActivity activity = getActivity();
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										// The first entry whose trimmed name equals the pick,
										// ignoring case, wins; if none match, state_id keeps its
										// earlier value, which starts as null.
										for (int i = 0; i < stateList.size(); i++) {

											if (stateList.get(i).get("name")
													.trim()
													.equalsIgnoreCase(item)) {

												state_id = stateList.get(i)
														.get("id").trim();
												break;

											}

										}

										// The country id is the one read when the view was
										// created, written back unchanged alongside the new state
										// id.
										applicationContext
												.setDealCountryId(country_id);
										applicationContext
												.setDealStateId(state_id);

										FragmentTransaction ft = getFragmentManager()
												.beginTransaction();
										Fragment p = new CityDialog();
										ft.replace(R.id.realtabcontent, p);
										ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
										// Adding to the back stack lets the back key return to
										// this state list.
										ft.addToBackStack(null);
										ft.commit();

									}
								});

							}

						} catch (Exception e1) {
							e1.printStackTrace();
						}

						// Runs on the worker thread right after the UI work is posted, not after
						// the transaction completes.
						Utils.dismissProgressDialog(getActivity(), myPd_ring);

					}
					
				});
				thread.start();
			}

		});

		searchBox = (EditText) view.findViewById(R.id.searchComponent);
		searchBox.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Case-insensitive substring match. Example: typing "ne" keeps "Nevada" and
				// "Maine". Empty text matches every name, which restores the full list.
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

				adapter = new CustomListingAdapter(getActivity(),
						array_sort);
				lv.setAdapter(adapter);
			}
		});

		MyTaskCountry task = new MyTaskCountry();

		task.execute();
		return view;
	}

	/**
	 * The helper is built when the task is constructed in onCreateView and closed in
	 * onPostExecute. This task has its own myPd_ring, separate from the fragment's field.
	 */
	private class MyTaskCountry extends AsyncTask<Void, Void, Void> {
		ProgressDialog myPd_ring;
		AmericanDBHelper db1 = new AmericanDBHelper(getActivity());

		protected void onPreExecute() {

			myPd_ring = Utils.showProgressDialog(getActivity(), "",
					"Loading please wait..", true, false, myPd_ring);
			// stateList and cityList are emptied before the reload, so the lists never mix data
			// from earlier loads.
			stateList.clear();
			cityList.clear();

			applicationContext = ApplicationContext.getInstance();

		}

		protected Void doInBackground(Void... params) {

			FragmentActivity activity = getActivity();
			if (activity != null) {
				// The queries run on the main thread, posted from the worker, and doInBackground
				// returns without waiting for them.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						stateList = db1.getStateList(country_id);
						// stateList and slist are reassigned here, not filled in place, so the
						// adapter made in onCreateView still holds the old slist.
						slist = db1.getStateNameList(country_id);
					}
				});
			}
			return null;
		}

		protected void onProgressUpdate(Void... values) {
		}

		protected void onPostExecute(Void result) {
			db1.closeDataBase();
			db1.close();
			// A new adapter is built on the current slist because the load replaced the list
			// object.
			adapter = new CustomListingAdapter(getActivity(), slist);

			lv.setAdapter(adapter);
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
						Utils.dismissProgressDialog(getActivity(), myPd_ring);
					}
				});
			}

		}
	}

	private class HomeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			FragmentActivity activity = getActivity();
			if (activity != null) {
				// A Thread object is passed only as a Runnable; its run() executes on the UI
				// thread and no new thread is started.
				activity.runOnUiThread(new Thread(new Runnable() {

					@Override
					public void run() {
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						Fragment p = new AddDealActivity();
						ft.replace(R.id.realtabcontent, p);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();

					}

				}));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the fragment's myPd_ring field, which the list's item-click handler also
			// uses.
			Utils.dismissProgressDialog(getActivity(), myPd_ring);
		}

		@Override
		protected void onPreExecute() {

			myPd_ring = Utils.showProgressDialog(getActivity(), "",
					"Loading Please Wait...", true, false, myPd_ring);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		ApplicationContext.getInstance().setForegroundActivity(getActivity());

	}
}
