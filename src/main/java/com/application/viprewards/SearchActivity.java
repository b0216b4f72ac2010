/*
 * Lets the user pick a city for deals, either from an autocomplete list or from the device's GPS,
 * and then opens BaseActivity on tab "1". A suggestion click stores the pick in `selected`, which
 * the choose button later hands to getDeals. getDeals reads it on a worker thread and writes city
 * name, latitude and longitude into ApplicationContext and the default SharedPreferences. With no
 * pick, it signals `handler` to show a no-deals message instead. The GPS path turns on the
 * location flag and LocationService, while a manual pick turns both off; `pd` is shared by
 * getDeals and onPause.
 */
package com.application.viprewards;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.application.viprewards.data.GeoCords;
import com.application.viprewards.db.Cordinates;
import com.application.viprewards.db.CordinatesAdapter;
import com.application.viprewards.map.LocationService;
import com.application.viprewards.map.MyLocation;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.Utils;

import java.util.ArrayList;

public class SearchActivity extends Fragment {
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1000;
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, which is one hour.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 60;
	private ProgressDialog pd;

	AutoCompleteTextView searchBox;
	Button chooseLocation, btnGps;
	ArrayList<Cordinates> locationList;
	ApplicationContext applicationContext;
	private TextView infoText;

	/**
	 * Bound to the main looper so the getDeals worker thread can touch views through it; any
	 * message, whatever its content, shows the no-deals text and empties the search box.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			infoText.setText("Sorry, there are no deals in that area. Please select a different city.");
			searchBox.clearListSelection();
			searchBox.setText("");
		}
	};

	private Cordinates selected;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Replaces the process-wide default handler for uncaught exceptions, and does so again
		// each time this view is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		View view = inflater.inflate(R.layout.location_search, container,
				false);
		
		// permitAll drops the StrictMode thread-policy checks on the calling (main) thread, so
		// disk or network work on it is not flagged.
		if(Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		searchBox = (AutoCompleteTextView) view
				.findViewById(R.id.searchComponent);

		locationList = new ArrayList<Cordinates>();
		ArrayAdapter<Cordinates> adapter = new CordinatesAdapter(
				getActivity(), android.R.layout.select_dialog_item,
				locationList);

		// A threshold of 1 shows suggestions as soon as one character is typed.
		searchBox.setThreshold(1);
		searchBox.setAdapter(adapter);
		applicationContext = ApplicationContext.getInstance();
		addListenerOnButton(view);
		infoText = (TextView) view.findViewById(R.id.infoText);

		// The back image view comes from the application and is shared, so Utils.clear is run on
		// it before this fragment attaches its own listener and background.
		Utils.clear( VipRewardsApplication.getBackIV());
		VipRewardsApplication.getBackIV()
				.setOnClickListener(new DebouncedOnClickListener(5000) {

					@Override
					public void onDebouncedClick(View arg0) {
						
						FragmentActivity acitivity=getActivity();
						if(acitivity!=null)
						{
							
							acitivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Pops only when the back stack holds at least one entry; on
									// an empty stack the click does nothing.
									if (getFragmentManager()
											.getBackStackEntryCount() > 0) {
										getFragmentManager()
												.popBackStackImmediate();
									}	
									
								}
							});
						}
						
					}
				});
		VipRewardsApplication.getBackIV().setBackgroundResource(
				R.drawable.backarrow);
		
		// This listener is the only place `selected` is set, so it keeps the last picked
		// suggestion even if the text is edited afterwards.
		searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				 selected = (Cordinates) arg0.getAdapter()
						.getItem(arg2);

			}

		});
		return view;

	}

	public void addListenerOnButton(View view) {
		chooseLocation = (Button) view.findViewById(R.id.chooseLocation);

		// With a pick, the app switches to manual location: the flag goes false and
		// LocationService is stopped. getDeals runs either way and handles the no-pick case
		// itself.
		chooseLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selected != null) {
					applicationContext.setLocation(false);
					FragmentActivity activity = getActivity();
					if(activity != null)
					{
						activity.stopService(new Intent(getActivity(), LocationService.class));	
					}
					
						
				}

				getDeals();

			}

		});

		btnGps = (Button) view.findViewById(R.id.gpsbutton);

		btnGps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final FragmentActivity activity = getActivity(); 
				if(activity != null)
				{
					LocationManager mlocManager = (LocationManager) activity
							.getSystemService(Context.LOCATION_SERVICE);
	
			        // When the GPS provider is off, the only result is the settings prompt; no
			        // location request is made.
			        if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showSettingsAlert();
					
					} else {
						
						// When coordinates arrive, the callback opens BaseActivity on tab "1".
						MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
							@Override
							public void gotCoOrdinates(GeoCords location) {
								Intent i = new Intent(activity, BaseActivity.class);
								i.putExtra("tabId", "1");
								startActivity(i);
							}
						};	
						MyLocation myLocation = new MyLocation(activity, true);
						myLocation.getLocation(activity, locationResult);
					    // The flag and the service are set right after the request is issued,
					    // without waiting for the callback.
					    applicationContext.setLocation(true);
					    activity.startService(new Intent(activity, LocationService.class));
					}
				}
				
				
				
			}

		});

	}

 

	/**
	 * commit() writes synchronously on the calling thread, which here is the getDeals worker.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void getDeals() {
		pd = Utils.showProgressDialog(getActivity(), "",
				"Loading please wait..", true, false, pd);

		new Thread(new Runnable() {
			public void run() {
				try {

					// `selected` is read once, so every step below uses the same pick even if the
					// user taps another suggestion meanwhile.
					Cordinates cor = selected;

					if (cor != null) {

						applicationContext.setCurrentCityName(cor.getName(),
								getActivity());
						// The keys are "currentCity", "lattitude" and "longitude", spelled exactly
						// so; numbers are stored as strings built by appending "".
						savePreferences("currentCity", cor.getName());
						applicationContext.setLatitude(cor.getLatitude(),
								getActivity());
						savePreferences("lattitude", cor.getLatitude() + "");
						applicationContext.setLongtitude(
								cor.getLongtitude() + "", getActivity());
						savePreferences("longitude", cor.getLongtitude() + "");
						Intent i = new Intent(getActivity(), BaseActivity.class);
						i.putExtra("tabId", "1");
						startActivity(i);

					} else {

						searchBox.clearComposingText();
						// The worker thread may not touch views, so the no-deals message goes
						// through the main-looper handler.
						Message message = handler.obtainMessage();

						message.sendToTarget();

					}

				} catch (Exception ex) {

				}

				// Runs after the success path, the no-pick path or a caught exception, so the
				// dialog is dismissed in each case.
				Utils.dismissProgressDialog(getActivity(), pd);

			}
			
		}).start();

	}

	/**
	 * The only button is Settings, which opens the system location-source settings with request
	 * code 100.
	 */
	public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
 
        // Setting Dialog Title
        alertDialog.setTitle("GPS Settings");
 
        // Setting Dialog Message
        alertDialog.setMessage("Please enable GPS location find deals near you.");
 
        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 100);              
            }
        });
 

        // Showing Alert Message
        alertDialog.show();
    }
	public void onPause() {
		super.onPause();
		// Dismisses the loading dialog so it does not stay up while the fragment is paused.
		Utils.dismissProgressDialog(getActivity(), pd);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Records the hosting activity as the foreground one in ApplicationContext each time the
		// fragment resumes.
		ApplicationContext.getInstance().setForegroundActivity(getActivity());
		
	}
}
