/*
 * Sends the connectivity broadcast twice while the login screen is up. The first time uses the
 * default active network and expects a toast naming its type and no new screen. The second time,
 * with no active network, it expects the disconnect toast and the start of ExitDialog. That
 * alert's positive button must start WelcomeActivity with CLEAR_TOP and finish the dialog screen.
 * Each broadcast is followed by idling the main looper, so the receiver has run before the checks.
 */
package com.application.viprewards.util;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.application.viprewards.LoginActivity;
import com.application.viprewards.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * While a screen shows, the manifest's connectivity receiver names the network, and on a
 * lost connection opens the offline alert, which sends the app back to its start.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

	@Test
	public void lostConnectionOpensTheOfflineAlert() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// setup takes the login screen through to resumed.
		Robolectric.buildActivity(LoginActivity.class).setup();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Active Network Type : "));
		// A live network starts no screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		// A null active network is what the receiver sees as a lost connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Internet Connection Disconnected.", ShadowToast.getTextOfLatestToast());
		final Intent offline = shadowOf(app).getNextStartedActivity();
		assertEquals(ExitDialog.class.getName(), offline.getComponent().getClassName());
		// ExitDialog is built from the very intent that the receiver started.
		final ExitDialog exit = Robolectric.buildActivity(ExitDialog.class, offline).setup().get();
		final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(alert).getTitle()).startsWith("You are offline"));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Intent welcome = shadowOf(exit).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		// CLEAR_TOP drops the screens above the welcome screen.
		assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(exit.isFinishing());
	}
}
