/*
 * Drives WelcomeActivity, the launcher screen, along each of its routes. With a network and GPS
 * on, it waits for a fix, stores the latitude and opens LoginActivity, or BaseActivity when an
 * apiKey is saved. Without a network it shows an exit alert. With GPS off it shows a GPS Settings
 * alert: the positive button leads to the location settings and the negative button leads straight
 * on. setUp turns GPS on for every test, so a test that needs it off must turn it off before
 * building the activity.
 */
package com.application.viprewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher screen routes on the connection, the GPS and the saved key.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private AppHarness h;
	/**
	 * The location manager through which tests switch the GPS provider and deliver fixes.
	 */
	private LocationManager lm;

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
		lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void tearDown() {
		h.stop();
	}

	@Test
	public void firstRunTakesAFixThenOpensLogin() {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		giveFix();
		assertEquals(LoginActivity.class.getName(), AppHarness.nextStarted(welcome).getComponent().getClassName());
		// The fix's 34.05 is stored as a string under the preference key "lattitude", spelled as
		// shown.
		assertEquals("34.05", PreferenceManager.getDefaultSharedPreferences(welcome).getString("lattitude", ""));
	}

	@Test
	public void savedKeyOpensTheMainShell() {
		// Saving an apiKey and username before launch sends the welcome screen past login. The
		// username is then expected in ApplicationContext.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("apiKey", "2").putString("username", "ann").commit();
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		giveFix();
		assertEquals(BaseActivity.class.getName(), AppHarness.nextStarted(welcome).getComponent().getClassName());
		assertEquals("ann", ApplicationContext.getInstance().getUserName());
	}

	@Test
	public void offlineShowsTheExitAlert() {
		final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline, which triggers the exit alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(alert).getTitle()).startsWith("Application needs internet"));
		// The exit alert's positive button finishes the welcome screen.
		click(alert, AlertDialog.BUTTON_POSITIVE);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void gpsOffAsksForTheSettings() {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS Settings", shadowOf(alert).getTitle());
		click(alert, AlertDialog.BUTTON_POSITIVE);
		final ShadowActivity.IntentForResult settings = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		// Back from the settings without a saved key: the login screen.
		shadowOf(welcome).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// A second launch while GPS is still off. The negative button skips the settings and opens
		// BaseActivity, although no key is saved.
		final WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		click(alert, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(BaseActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	private static void click(AlertDialog alert, int button) {
		alert.getButton(button).performClick();
		// Idling the main looper runs the work the click posted, such as starting the next
		// activity or finishing this one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Delivers one GPS fix at 34.05, -118.24 to every registered listener. No time is set on the
	 * fix.
	 */
	private void giveFix() {
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(34.05);
		fix.setLongitude(-118.24);
		shadowOf(lm).simulateLocation(fix);
	}
}
