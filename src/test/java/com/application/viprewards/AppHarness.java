package com.application.viprewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
		server = AppServer.start();
	}

	public void stop() {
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
}
