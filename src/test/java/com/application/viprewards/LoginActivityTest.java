/*
 * Runs LoginActivity and ForgotActivity against the harness server. A good login saves the api key
 * and member details. Credentials are checked in order: empty email, empty password, then a wrong
 * password. The reset mail is sent only for a known address. One test holds the login request's
 * background work on a paused executor and stops the server before the main thread handles the
 * result. alertText and waitForAlert are package-level helpers that read the latest AlertDialog.
 */
package com.application.viprewards;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login and forgotten password, against the app's server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private AppHarness h;

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
	}

	@After
	public void tearDown() {
		h.stop();
	}

	@Test
	public void memberLogsInAndTheKeyIsSaved() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		// Both the key and the first name come from the login reply.
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(base).getString("apiKey", ""));
		assertEquals("Ann", ApplicationContext.getInstance().getFirstName());
	}

	@Test
	public void theDetailsAndLogoArriveWithTheLoginReply() throws Exception {
		// Built directly, rather than through AppHarness.logIn, so the click can happen while the
		// paused executor is in place.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.Ledituname)).setText("ann");
		((EditText) login.findViewById(R.id.Leditpw)).setText("ann123");
		final PausedExecutorService background = new PausedExecutorService();
		// Only the AsyncTask started by this click goes to the paused executor, since the override
		// is lifted right after.
		ShadowPausedAsyncTask.overrideExecutor(background);
		login.findViewById(R.id.login).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The background part runs while the server is still up, and its main-thread result stays
		// queued.
		background.runAll();
		// Once the request's background work is done, the screen's own thread needs no server.
		h.stop();
		// The start of BaseActivity, the stored first name and the logo file all hold even though
		// the server stopped before the main thread handled the result.
		assertEquals(BaseActivity.class.getName(), AppHarness.nextStarted(login).getComponent().getClassName());
		assertEquals("Ann", ApplicationContext.getInstance().getFirstName());
		assertTrue(new File(login.getFilesDir(), "logo.jpg").exists());
	}

	@Test
	public void emptyOrWrongCredentialsAreRejected() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final EditText user = login.findViewById(R.id.Ledituname);
		final EditText password = login.findViewById(R.id.Leditpw);
		// Clicks first with both fields empty, then with only the user name, then with a wrong
		// password.
		login.findViewById(R.id.login).performClick();
		assertEquals("Please enter Email Address", ShadowToast.getTextOfLatestToast());
		user.setText("ann");
		login.findViewById(R.id.login).performClick();
		assertEquals("Please enter your Password", ShadowToast.getTextOfLatestToast());
		password.setText("wrong");
		login.findViewById(R.id.login).performClick();
		waitForAlert("User Name or Password incorrect...Please Try Again");
		assertNull(shadowOf(login).getNextStartedActivity());
		// After a rejected login the user name field is emptied and no key is stored.
		assertEquals("", user.getText().toString());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(login).getString("apiKey", ""));
	}

	@Test
	public void forgotSendsTheResetOnlyForAKnownEmail() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgot).performClick();
		final ForgotActivity forgot = AppHarness.follow(shadowOf(login).getNextStartedActivity());
		final EditText email = forgot.findViewById(R.id.Leditemail);
		email.setText("nobody@example.com");
		forgot.findViewById(R.id.request).performClick();
		// An unknown email shows this alert, starts nothing and leaves the server's outbox empty.
		waitForAlert("Sorry, the email you entered is not in our system. Please try again.");
		assertNull(shadowOf(forgot).getNextStartedActivity());
		assertTrue(h.server.data().outbox.isEmpty());

		email.setText("ann@example.com");
		forgot.findViewById(R.id.request).performClick();
		// A known email returns to LoginActivity, shows a message beginning Don't Worry!, and puts
		// a mail to that address in the outbox.
		final Intent next = AppHarness.nextStarted(forgot);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(alertText().startsWith("Don\u2019t Worry!"));
		assertTrue(h.server.data().outbox.get(0).startsWith("To: ann@example.com"));
	}

	static String alertText() {
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when no dialog has been shown, so waits can poll before any
		// alert exists.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	static void waitForAlert(final String message) {
		// Polls until the latest alert's message equals the text exactly.
		AppHarness.waitFor("the alert " + message, () -> message.equals(alertText()));
	}
}
