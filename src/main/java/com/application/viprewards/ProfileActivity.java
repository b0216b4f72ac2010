/*
 * Shows the logged-in member's profile as two read-only sections built from ApplicationContext:
 * credentials and personal details. Each section is a list of label/value pairs that a
 * KeyValueAdapter inflates into a LinearLayout. The screen also wires a dashboard button that
 * opens a web login in WebViewActivity and a logout button that clears preferences and returns to
 * WelcomeActivity. It turns the application-wide back image into an edit button that runs
 * EditProfile through CustomAsyncTask. A loading dialog is shown in onViewCreated, and a worker
 * thread running this class's run() dismisses it.
 */
package com.application.viprewards;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.application.viprewards.data.KeyValue;
import com.application.viprewards.util.CustomAsyncTask;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.EditProfile;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

@SuppressLint("NewApi")
public class ProfileActivity extends BeaconRespondableFragment implements Runnable {
	ApplicationContext applicationContext;
	private View view;
	private ProgressDialog pd;
	String baseUrl, lnameVar, fnameVar, usernameVar, zipcodeVar, addr1Var,
			addr2Var, phoneVar, cityVar, contactVar, emailVar, faxVar,
			validdateVar, countryVar, stateVar;
	String xml, url;
	Document doc;
	PostingAdapter adapter;
	boolean flag = true;

	PropertyReader reader;
	EditText validdate, contact;
	/**
	 * These counters are static, so they are shared by every instance of this fragment; onResume
	 * resets the country counter to 0.
	 */
	static int selectionEventCountstate, selectionEventCountCountry;
	static String country_id, state_id, city_id;
	int countrySelectedId, stateSelectedId, citySelectedId = 0;
	static int selectionEventCountCity = 0;
	EditText lname, fname, email, addr1, addr2, zipcode, username, phone;
	Spinner country;
	static Button state, city;
	ArrayAdapter stateAdapter, cityAdapter;

	List l, l2;
	// get all the countries
	static final String KEY_COUNTRY_ROOT = "Location", KEY_COUNTRY_ID = "id",
			KEY_COUNTRY_NAME = "name";
	// get all the states
	static final String KEY_STATE_ROOT = "State", KEY_STATE_ID = "id",
			KEY_STATE_NAME = "name";
	static final String KEY_CITY_ROOT = "Citie", KEY_CITY_ID = "id",
			KEY_CITY_NAME = "name";
	List<HashMap<String, String>> countryList, stateList, cityList;
	XMLParser parser;
	private LinearLayout credentials, details;
	private KeyValueAdapter credentialsAdapter, detailsAdapter;
	private ArrayList<KeyValue> credList, detailsList;
	private List<String> list;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	
	
	/**
	 * Besides inflating activity_profile, this sets the process-wide default uncaught exception
	 * handler, replacing it each time the view is created. It also wires the three buttons and
	 * fills both key/value sections before returning the root view.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		// for exception handling
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));

		view = inflater.inflate(R.layout.activity_profile, container, false);

		// permitAll lifts the StrictMode thread policy for the calling (main) thread, so disk or
		// network work done there is not flagged; the check requires API level 10 or higher.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		applicationContext = ApplicationContext.getInstance();
		reader = PropertyReader.getInstance();
		baseUrl = reader.getProperties("BaseUrl");

		Button dashBoard = (Button)view.findViewById(R.id.dashboardButton);
		dashBoard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login URL takes the encoded password first, using the variant without a
				// separator, and then the encoded username. It reaches WebViewActivity as the
				// "url" extra.
				Intent i = new Intent(getActivity(), WebViewActivity.class);
				String url="https://rewards-portal.example/customer/customer2/login.asp?"+
						Utils.getURLParamAfterEncodingWithoutSeperator("password",applicationContext.getPassword())+
						Utils.getURLParamAfterEncoding("username",applicationContext.getUserName());
				i.putExtra("url",url);
				startActivity(i);				
			}
		});
		
		Button logout = (Button)view.findViewById(R.id.logoutButton);
		logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getActivity() returns null once the fragment is detached, so logout is skipped
				// in that case rather than failing on a null activity.
				FragmentActivity activity = getActivity();
				if(activity!=null){
					Utils.clearPreferences(activity);
					// Clearing the flag together with the preferences keeps the location-alert
					// state from carrying over into the next login.
					applicationContext.setLocationAlertCalled(false);
					Intent i = new Intent(activity, WelcomeActivity.class);
				    activity.startActivity(i);
				    // Finishing the host activity keeps Back from returning to the profile after
				    // logging out.
				    activity.finish();
				}
			}
		});

		// The back image view is shared through VipRewardsApplication, so this screen replaces its
		// click handler and background with an edit action. The listener is built with a 5000 ms
		// debounce window, so repeated taps within that time do not start extra edit tasks.
		Utils.clear(VipRewardsApplication.getBackIV());
		VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000L) {
			@Override
			public void onDebouncedClick(View arg0) {
				CustomAsyncTask md=new CustomAsyncTask(getActivity(),getFragmentManager(),new EditProfile());
				md.execute();
			}
		});
		VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.edit);
		// Both lists are snapshots of ApplicationContext taken when the view is created, so later
		// profile changes appear only after the view is rebuilt.
		credList = getCredentials();
		credentials = (LinearLayout) view.findViewById(R.id.credentials);
		credentialsAdapter = new KeyValueAdapter(getActivity(), credList);
		credentialsAdapter.inflate(credentials);
		
		detailsList = getDetails();
		details = (LinearLayout) view.findViewById(R.id.details);
		detailsAdapter = new KeyValueAdapter(getActivity(), detailsList);
		detailsAdapter.inflate(details);
		
		ImageView view=(ImageView)this.view.findViewById(R.id.logo);
		
		// this.view is needed here because the local ImageView named view shadows the field.
		return this.view;
	}

	/**
	 * Produces three rows in display order; the password row always shows a fixed run of
	 * asterisks, never the stored password or its length.
	 */
	private ArrayList<KeyValue> getCredentials() {
		ArrayList<KeyValue> keyValues = new ArrayList<KeyValue>();
		keyValues.add(new KeyValue("Username:", applicationContext.getUserName()));
		keyValues.add(new KeyValue("Password:", "**********"));
		keyValues.add(new KeyValue("Email:", applicationContext.getEmail()));
		return keyValues;
	}

	/**
	 * Nine rows in a fixed display order. Each value is passed exactly as ApplicationContext
	 * returns it, so whatever the getter yields is what the row shows.
	 */
	private ArrayList<KeyValue> getDetails() {
		ArrayList<KeyValue> keyValues = new ArrayList<KeyValue>();
		keyValues.add(new KeyValue("First Name:", applicationContext.getFirstName()));
		keyValues.add(new KeyValue("Last Name:", applicationContext.getLastName()));
		keyValues.add(new KeyValue("Address:", applicationContext.getAddress1()));
		keyValues.add(new KeyValue("Suite/APT:", applicationContext.getAddress2()));
		keyValues.add(new KeyValue("City:", applicationContext.getMemberCity()));
		keyValues.add(new KeyValue("State:", applicationContext.getState()));
		keyValues.add(new KeyValue("Zip Code:", applicationContext.getZipcode()));
		keyValues.add(new KeyValue("Country:", applicationContext.getCountry()));
		keyValues.add(new KeyValue("Phone:", applicationContext.getPhone()));
		return keyValues;
	}

	/**
	 * Registers the host activity as the foreground activity in ApplicationContext each time the
	 * fragment resumes.
	 */
	public void onResume() {
		super.onResume();
		selectionEventCountCountry = 0;
		ApplicationContext.getInstance().setForegroundActivity(getActivity());

	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the loading dialog from outliving the paused screen.
		Utils.dismissProgressDialog(getActivity(), pd);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Shows the loading dialog, then starts a thread on this Runnable whose run() dismisses it.
	 * Any ring dialog still held in BaseActivity.myPd_ring is also closed once the profile view
	 * exists.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		pd = Utils.showProgressDialog(getActivity(), "", "Loading Please Wait...",true, false, pd);
		Thread thread = new Thread(this);
		thread.start();
		if(BaseActivity.myPd_ring!=null)
			 Utils.dismissProgressDialog(getActivity(), BaseActivity.myPd_ring);
	}

	/**
	 * Runs on the worker thread started in onViewCreated; its only work is closing the dialog
	 * shown there.
	 */
	@Override
	public void run() {
		Utils.dismissProgressDialog(getActivity(), pd);
		
	}
}
