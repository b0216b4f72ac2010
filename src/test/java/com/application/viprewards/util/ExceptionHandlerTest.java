/*
 * Sets up the login screen and throws from a plain worker thread. It then checks that the process
 * was recorded as killed and that ShowDialogActivity was started. That screen is built from the
 * same intent, and its dialog must show the exception's stack trace and a Close button that starts
 * WelcomeActivity. find walks the dialog's view tree depth first, looking for a view of the given
 * type whose text contains a phrase.
 */
package com.application.viprewards.util;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.application.viprewards.LoginActivity;
import com.application.viprewards.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A crash on any thread of a screen opens the crash dialog with its stack trace and ends the
 * process; closing the dialog goes back to the start.
 */
@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

	@Test
	public void crashOpensTheCrashDialog() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// A screen is set up first, so the crash happens while one is showing.
		Robolectric.buildActivity(LoginActivity.class).setup();
		final Thread worker = new Thread(() -> {
			throw new IllegalStateException("the worker broke");
		});
		worker.start();
		// join returns only after the thread has died, which is after its uncaught exception has
		// been handled, so the checks see the handler's work.
		worker.join();
		// ShadowProcess records the kill rather than ending the JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		final Intent crash = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowDialogActivity.class.getName(), crash.getComponent().getClassName());

		final ShowDialogActivity screen = Robolectric.buildActivity(ShowDialogActivity.class, crash).setup().get();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final TextView text = find(dialog.getWindow().getDecorView(), TextView.class, "CAUSE OF ERROR");
		// The text holds the exception's class and message as a stack trace prints them.
		assertTrue(text.getText().toString().contains("java.lang.IllegalStateException: the worker broke"));
		find(dialog.getWindow().getDecorView(), Button.class, "Close").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	private static <T extends TextView> T find(View view, Class<T> type, String text) {
		// Uses contains rather than equals, so a label holding more than the phrase still matches.
		if (type.isInstance(view) && ((TextView) view).getText().toString().contains(text)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
