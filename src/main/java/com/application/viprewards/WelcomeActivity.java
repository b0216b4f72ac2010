/*
 * Picks the first screen at launch. With no internet it shows a dialog that closes the app.
 * Otherwise it checks the default preferences for a saved apiKey. A user with a key goes to
 * BaseActivity: at once if the shared ApplicationContext has location turned off, else after a GPS
 * fix. A user with no key must have GPS and reaches LoginActivity after a fix. When GPS is off,
 * showSettingsAlert opens the system location settings, and onActivityResult resumes the routing
 * when that screen returns. Separately, the logo is sized once its view has been measured.
 */
package com.application.viprewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.application.viprewards.data.GeoCords;
import com.application.viprewards.map.MyLocation;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.InternetDetector;
import com.application.viprewards.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.Properties;

/**
 * Application will start from this activity
 *
 */
public class WelcomeActivity extends Activity {
	/**
	 * The min distance for any location update
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1000;
	/**
	 * The min time between update
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 60;
	/**
	 * Application context
	 */
	ApplicationContext applicationContext;
	/**
	 * Location Manager
	 */
	LocationManager mlocManager;

	/**
	 * The logo to show when app starts.
	 */
	private ImageView logo;
	Properties prop = null;
	boolean flag;

	/**
	 * Saves the Preferance
	 *
	 * @param prefKey  key
	 * @param prefVal  value
	 */
	private void savePreferences(final String prefKey, final String prefVal) {
		// commit() writes the change before it returns, unlike apply(), which writes in the
		// background.
		final SharedPreferences shaPrePreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor Ed = shaPrePreferences.edit();
		Ed.putString(prefKey, prefVal);
		Ed.commit();
	}
	

	/**
	 * Loads preference and checks whether api key is available or not
	 * @return true if the api key is not empty
	 */
	private boolean loadSavedPreferences() {
		// The "" default treats a missing key and a saved empty key alike, as no key. Only when a
		// key exists is the shared context loaded from preferences. doStart and both branches of
		// onActivityResult call this, so the context may be reloaded more than once.
		applicationContext = ApplicationContext.getInstance();
		final SharedPreferences shaPrePreferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean flag = true;
		if (shaPrePreferences.getString("apiKey", "").equals(""))
			flag = false;
		else {
			Utils.loadContextFromPreference(shaPrePreferences);
		}
		return flag;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler applies to every thread in the process, and the last screen to call this
		// wins; BeaconMain installs its own handler the same way.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_welcome);
		// Above API level 9, permitAll lifts every StrictMode thread check, so network or disk
		// work on the main thread does not raise a policy violation.
		if (Build.VERSION.SDK_INT > 9) {
			final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		this.logo = (ImageView) findViewById(R.id.points);
		final ViewTreeObserver vto = this.logo.getViewTreeObserver();
		// In onCreate the logo has not been measured yet and reports 0 x 0. This listener waits
		// for the first draw and removes itself so that it runs only once. It then loads the icon
		// at the measured size, and returning true lets that draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				WelcomeActivity.this.logo.getViewTreeObserver().removeOnPreDrawListener(this);
				final int finalHeight = WelcomeActivity.this.logo.getMeasuredHeight();
				final int finalWidth = WelcomeActivity.this.logo.getMeasuredWidth();
				Picasso.with(WelcomeActivity.this).load(R.drawable.app_icon120x120).resize(finalHeight,
						finalWidth).into(WelcomeActivity.this.logo);
				return true;
			}
		});
		doStart();
	}

	private void doStart() {
		final ApplicationContext ctx = ApplicationContext.getInstance();
		try {
			if (new InternetDetector().isOnline(this)) {
				applicationContext = ApplicationContext.getInstance();
				// Sets the shared city label to the literal text "Location" before any coordinates
				// have been read.
				applicationContext.setCurrentCityName("Location", this);
				if (loadSavedPreferences()) {
					// Only users with a saved key reach this test. When the context's location
					// flag is off, BaseActivity opens at once and GPS is never checked.
					if (ctx.isLocation()) {
						mlocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
						if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							showSettingsAlert();
						} else {
							// The callback ignores the coordinates it receives; their arrival only
							// triggers the move to BaseActivity.
							final MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
								@Override
								protected void gotCoOrdinates(GeoCords cordinates) {

									final Intent i = new Intent(WelcomeActivity.this,BaseActivity.class);
									startActivity(i);
								}
							};
							final MyLocation myLocation = new MyLocation(this, true);
							myLocation.getLocation(getApplicationContext(), locationResult);
						}
					} else {
						final Intent i = new Intent(this, BaseActivity.class);
						startActivity(i);
					}
				} else {
					// whether gps enabled
					mlocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
					if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showSettingsAlert();
					} else {
						final MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
							@Override
							public void gotCoOrdinates(GeoCords location) {

								final Intent intent = new Intent(WelcomeActivity.this,
										LoginActivity.class);
								WelcomeActivity.this.startActivity(intent);
							}
						};
						MyLocation myLocation = null;
						myLocation = new MyLocation(this, true);
						myLocation.getLocation(getApplicationContext(), locationResult);
					}
				}
			} else {
				showExitAlert(
						"Application needs internet to work properly and will get closed shortly. Enable wifi/data connection and start the application again",
						WelcomeActivity.this);
			}
		} catch (Exception e) {
			// Any exception thrown during routing becomes the title of the exit dialog, so
			// pressing OK closes this screen.
			showExitAlert(e.getMessage(), WelcomeActivity.this);
		}
	}

	/**
	 * The message is set as the dialog title, not the body. OK finishes this WelcomeActivity.
	 * Showing through runOnUiThread lets callers on other threads use this method.
	 */
	public void showExitAlert(final String msg, final Activity activity) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(msg);

		// On pressing OK button
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				finish();
			}
		});

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertDialog.show();
			}
		});
	}

	private void turnGPSOn() {

	}

	/**
	 * Function to show settings alert dialog
	 * */
	public void showSettingsAlert() {
		// Settings opens the system location screen with request code 100, and its return arrives
		// in onActivityResult. Cancel skips GPS and opens BaseActivity whether or not a key is
		// saved.
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("GPS Settings");
		alertDialog.setMessage("Please enable GPS location find deals near you.");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 100);
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final Intent i = new Intent(WelcomeActivity.this, BaseActivity.class);
				startActivity(i);
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

		// The request code is not checked. Only resultCode 1, the value of RESULT_FIRST_USER,
		// waits for a location fix. Any other value, such as RESULT_OK (-1) or RESULT_CANCELED
		// (0), routes at once.
		if (resultCode == 1) {
			final MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
				@Override
				protected void gotCoOrdinates(GeoCords cordinates) {
					// Uses the same rule as doStart: a saved key leads to BaseActivity, and no key
					// leads to LoginActivity.
					if (loadSavedPreferences()) {
						final Intent i = new Intent(WelcomeActivity.this, BaseActivity.class);
						startActivity(i);
					} else {
						final Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			};
			final MyLocation myLocation = new MyLocation(this, true);
			myLocation.getLocation(this, locationResult);
		} else {
			if (loadSavedPreferences()) {
				final Intent i = new Intent(WelcomeActivity.this, BaseActivity.class);
				startActivity(i);
			} else {
				final Intent i = new Intent(WelcomeActivity.this,  LoginActivity.class);
				startActivity(i);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app visible and records this screen as the foreground activity in the shared
		// ApplicationContext.
		VipRewardsApplication.activityResumed();
		final ApplicationContext context = ApplicationContext.getInstance();
		context.setForegroundActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Android pauses the old activity before it resumes the new one, so moving between screens
		// that both call these methods leaves the flag true.
		VipRewardsApplication.activityPaused();
	}

}
