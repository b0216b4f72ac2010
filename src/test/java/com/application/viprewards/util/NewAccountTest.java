/*
 * Walks the NewAccount screen through three submits: empty, filled with the terms unaccepted, then
 * accepted. Each submit waits for its alert. The member must appear in the server's data only
 * after the last submit, and the logged request URL must not carry the login fields.
 */
package com.application.viprewards.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.application.viprewards.AppHarness;
import com.application.viprewards.LoginActivity;
import com.application.viprewards.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-up form, opened from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAccountTest {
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
	public void signUpCreatesTheMember() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.newAccount).performClick();
		final NewAccount form = AppHarness.follow(shadowOf(login).getNextStartedActivity());
		form.findViewById(R.id.submitButton).performClick();
		waitForAlert("Title should not be empty");

		final ViewGroup fields = form.findViewById(R.id.form_elements_container);
		final List<View> views = new ArrayList<>();
		// Fields are reached by their position in this list: the title Spinner is at 1 and the
		// terms toggle is last. Adding or reordering form inputs shifts these indexes.
		collect(fields, views);
		((Spinner) views.get(1)).setSelection(2);
		// Group Code, First name, Last name, Email, Phone, Date Of Birth, Username, Password
		final String[] values = { "VIP100", "Dan", "Diaz", "dan@example.com", "15595550199", "", "dan", "dan123" };
		// i advances only on EditTexts, so values must list exactly the EditTexts in layout order.
		// Spinners and toggles take no value.
		int i = 0;
		for (View v : views) {
			if (v instanceof EditText) {
				((EditText) v).setText(values[i++]);
			}
		}
		// The model is polled rather than read once, so the submit waits until spinner selection 2
		// has reached it as Mrs.
		AppHarness.waitFor("the title", () -> "Mrs".equals(form.getModel().getValue("Title")));
		form.findViewById(R.id.submitButton).performClick();
		waitForAlert("Please accept the Terms And Conditions");
		assertNull(h.server.data().userByLogin("dan"));
		// The terms toggle is the last field.
		views.get(views.size() - 1).performClick();
		form.findViewById(R.id.submitButton).performClick();
		waitForAlert("Your account was successfully created.Please login to continue.");
		assertEquals("dan123", h.server.data().userByLogin("dan").password);
		// The user name and password go in the posted form, not in the URL.
		final String url = ShadowLog.getLogsForTag("Completed Url").get(0).msg;
		// The first log under the tag Completed Url is taken as the request URL.
		assertFalse(url, url.contains("User_Name=") || url.contains("Password="));
	}

	private static void collect(View view, List<View> into) {
		// Inputs are tested before ViewGroup because a Spinner is itself a ViewGroup. In the other
		// order its item views would be walked and the Spinner never added.
		if (view instanceof EditText || view instanceof Spinner || view instanceof ToggleButton) {
			into.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	private static void waitForAlert(final String message) {
		// String.valueOf turns a null message into the text null, which matches no expected
		// message.
		AppHarness.waitFor("the alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}
}
