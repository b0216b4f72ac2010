package com.application.viprewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the app's replacement server: starts it, logs a
 * member in through LoginActivity, follows the screens a screen starts, and runs the main looper
 * until the work of the background threads has arrived.
 */
public class AppHarness {
	public final AppServer server;

	public AppHarness() throws Exception {
		// The database helpers copy their asset to the app's data folder as a device lays it out.
		new File("/data/data/com.application.viprewards/databases").mkdirs();
		server = AppServer.start();
	}

	public void stop() {
		// The screens' last background loads land while this test's windows stand, not in the
		// next test's main looper.
		waitFor("the app's requests", () -> server.quietFor(100));
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds (30 s at most).
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The next activity that the given one starts, once it has started one.
	 */
	public static Intent nextStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitFor("an activity started by " + from, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Builds, creates and resumes the activity that the intent names.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
		final Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		final ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/**
	 * Logs the member in on the login screen, as a member does; returns the screen it opens.
	 */
	public static <T extends Activity> T logIn(String user, String password) throws ClassNotFoundException {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.Ledituname)).setText(user);
		((EditText) login.findViewById(R.id.Leditpw)).setText(password);
		login.findViewById(R.id.login).performClick();
		return follow(nextStarted(login));
	}

	/**
	 * The fragment of the given type once the activity shows it in R.id.realtabcontent with its view.
	 */
	public static <T extends android.support.v4.app.Fragment> T shown(android.support.v4.app.FragmentActivity activity, Class<T> type) {
		waitFor(type.getSimpleName(), () -> {
			android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
			return type.isInstance(f) && f.getView() != null;
		});
		return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent));
	}

	/**
	 * Stores the member as paid and current, which only test code may do.
	 */
	public void paid(String login) {
		final appserver.Data.User u = server.data().userByLogin(login);
		u.memberType = "Paid";
		u.expDate = "12/31/2099";
	}

	/**
	 * Taps a tab of the main shell as a member does; tabs 0 to 4 are home, deals, points,
	 * favourites and messages.
	 */
	public static void tab(BaseActivity base, int index) {
		((android.widget.TabWidget) base.findViewById(android.R.id.tabs)).getChildAt(index).performClick();
	}

	/**
	 * The message of the alert the app showed last, progress dialogs and lists aside, once one shows;
	 * then forgets the dialogs shown so far.
	 */
	public static String alert() {
		final String[] message = new String[1];
		waitFor("an alert", () -> {
			for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
				if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)
						&& shadowOf((android.app.AlertDialog) d).getMessage().length() > 0)
					message[0] = shadowOf((android.app.AlertDialog) d).getMessage().toString();
			return message[0] != null;
		});
		org.robolectric.shadows.ShadowDialog.reset();
		return message[0];
	}

	/**
	 * Hands the device's GPS a fix, as the screens that ask for one wait for.
	 */
	public static void fix(Activity activity, double latitude, double longitude) {
		final android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
	}
}
