/*
 * Screen that opens a beacon message, either from a notification or from a direct start, and shows
 * the matching fragment inside its own container. onCreate reads the "message" and "detail"
 * extras, and setTarget turns the action into a pending fragment held in the static target.
 * doStart then checks for a connection and GPS. startTargetActivity commits that pending fragment,
 * either at once or after the user returns from the location settings through onActivityResult.
 */
package com.application.viprewards.beacon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.ProductDetailActivity;
import com.application.viprewards.ProductListingActivity;
import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.WelcomeActivity;
import com.application.viprewards.data.Deal;
import com.application.viprewards.map.LocationService;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.InternetDetector;
import com.application.viprewards.util.Utils;

public class BeaconResponseActivity extends FragmentActivity {

	/**
	 * Static, so the pending fragment is shared by every instance of this activity. It is set by
	 * setTarget and cleared by startTargetActivity as soon as it is committed.
	 */
	public static Fragment target = null;
	private LocationManager mlocManager;
	private ApplicationContext applicationContext = ApplicationContext.getInstance();

	/**
	 * message must not be null, because its action is read directly. The action is matched ignoring
	 * case against the four values that BeaconUtils.isUnderstandableAction accepts. Any other
	 * action leaves target unchanged.
	 */
	private void setTarget(BeaconMessageModel message, BeaconDetail beaconDetail){

		// Stored for every action, including ones that select no fragment.
		applicationContext.setBeaconMessageModel(message);
		applicationContext.setBeaconDetail(beaconDetail);

		String action = message.getAction();
		if("Product Detail Page".equalsIgnoreCase(action)){
			target =  getHotDeal(message);
		}

		// These checks are separate ifs, but the action strings differ, so at most one of them can
		// match.
		if("Product Detail List".equalsIgnoreCase(action)){
			target =  getViewDeals(message);
		}

		if("Show Message".equalsIgnoreCase(action)){
			BeaconMain activity = new BeaconMain();
			activity.setHideBack(true);
			activity.setBeaconMessageModel(message);
			activity.setBeaconDetail(beaconDetail);
			target =  activity;
		}

		if("Signage".equalsIgnoreCase(action)){
			WebViewFragment activity = new WebViewFragment();
			activity.setSearchKey("signage");
			activity.setDealId(message.getHotDealId());
			target =  activity;
		}
	}

	/**
	 * Reuses the listing screen as a search. The message's deal count becomes the search text, and
	 * the category and current-activity markers are reset to empty.
	 */
	private ProductListingActivity getViewDeals(BeaconMessageModel beaconMessageModel) {
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		applicationContext.setSearchText(beaconMessageModel.getNoOfDeals());
		applicationContext.setCategoryName("");
		applicationContext.setCurrentActivity("");
		ProductListingActivity activity =  new ProductListingActivity();
		activity.setFromBeaconResponse(true);
		return activity;
	}

	/**
	 * The Deal carries only the hot deal id; the detail screen is marked as the primary view.
	 */
	private ProductDetailActivity getHotDeal(BeaconMessageModel beaconMessageModel) {
		Deal d = new Deal();
		d.setId(beaconMessageModel.getHotDealId());
		ProductDetailActivity activity =  new ProductDetailActivity();
		ApplicationContext.getInstance().setCurrentActivity("");
		activity.setDeal(d);
		activity.setPrimaryView(true);
		return activity;
	}


	private void loadSavedPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this); // This will load default preference set
		sharedPreferences.getString("apiKey", "");
		// Fills the shared ApplicationContext from the default preferences; the apiKey read on the
		// line above is discarded.
		Utils.loadContextFromPreference(sharedPreferences);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so uncaught exceptions on any thread go to
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_beacon);
		ApplicationContext.getInstance().setBeaconActivity(true);
		if (android.os.Build.VERSION.SDK_INT > 9) {
			// Relaxes the strict-mode policy for this thread only, and only on API levels above 9.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Intent myIntent = getIntent();
		// The keys "message" and "detail" match those used by BeaconUtils.notifyUser.
		BeaconMessageModel message = (BeaconMessageModel) myIntent.getSerializableExtra("message");
		BeaconDetail beaconDetail = (BeaconDetail) myIntent.getSerializableExtra("detail");

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHome();

			}
		});


		ImageView backIV = (ImageView) findViewById(R.id.back);
		VipRewardsApplication.setBackIV(backIV);

		// The target must be chosen before doStart, because doStart may commit it at once.
		setTarget(message, beaconDetail);

		doStart();

	}

	/**
	 * Starts WelcomeActivity without finishing this activity.
	 */
	private void showHome(){
		applicationContext.setLocationAlertCalled(false);
		Intent i = new Intent(this, WelcomeActivity.class);
		startActivity(i);
	}

	/**
	 * With no connection, only a toast appears and the target stays pending. With GPS off, the
	 * settings alert appears and the commit waits for onActivityResult. Any exception is shown in
	 * an exit alert using its message.
	 */
	private void doStart(){

		try{
			if(new InternetDetector().isOnline(this)){
				loadSavedPreferences();
				mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
				if(!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ){
					showSettingsAlert();
				}else{
					startLocationService();
					startTargetActivity();
				}

			}
			else{
				Toast.makeText(this, "Application needs internet to work properly and will get closed shortly. Enable wifi/data connection", 8000).show();
			}

		}catch(Exception e){
			Utils.showExitAlert(e.getMessage(), this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// BeaconUtils.notifyUser reads this foreground activity to send its broadcast.
		ApplicationContext.getInstance().setForegroundActivity(this);
	}


	private void startLocationService() {
		// The service starts only when the location flag is set on the shared context.
		if(applicationContext.isLocation()){
			startService(new Intent(this, LocationService.class));
		}
	}



	private void startTargetActivity() {

		// This is reached on a second call after a commit, because target is cleared below.
		if(target == null){
			Utils.writeExceptionToSD("No target activity Registered.");
		} else {

			// Callers run on the UI thread, so runOnUiThread runs the Runnable immediately rather
			// than queueing it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					// target is read into a local before it is cleared, so the transaction still
					// holds the fragment.
					Fragment p = target;
					ft.replace(R.id.realtabcontent, p);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// With a back-stack entry, Back removes the fragment and leaves the container
					// empty instead of leaving the activity.
					ft.addToBackStack(null);
					target = null;
					ft.commit();
				}

			});
		}


	}

	public void showSettingsAlert(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("GPS Settings");
		alertDialog.setMessage("Please enable GPS location find deals near you.");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// onActivityResult does not check this request code.
				startActivityForResult(intent, 100);
			}
		});

		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			// Cancel only shows a toast. The target stays pending, and nothing here commits it.
			public void onClick(DialogInterface dialog, int which) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(BeaconResponseActivity.this, "Sorry, We cannot procced without enabling GPS", 8000).show();
					}
				});
			}
		});
		alertDialog.show();
	}
	/**
	 * The settings screen always returns a cancelled result, so the location service starts when
	 * GPS is on by now. Preferences reload and the pending fragment is committed whatever the
	 * result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("resultCode" +requestCode+resultCode );
		if(((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)){
			startLocationService();
		}

		loadSavedPreferences();
		startTargetActivity();
	}

}
