/*
 * Exercises the profile screen reached from the side menu, its edit form, logout, and the
 * add-merchant form, with the member logged in from setUp. all walks a view tree depth first, so
 * fields and detail can pick inputs and label-value pairs by their position on screen. Tests then
 * tap submit and read the alert text through AppHarness.alert and the stored records from the
 * server's data.
 */
package com.application.viprewards;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.application.viprewards.util.EditProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
	private AppHarness h;
	private BaseActivity base;

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
		base = AppHarness.logIn("ann", "ann123");
	}

	@After
	public void tearDown() {
		h.stop();
	}

	/** The views of the given type under the root, in the order they show. */
	private static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
		// The root is added before its children, so found keeps layout order and a matching parent
		// comes before its descendants.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				all(((ViewGroup) root).getChildAt(i), type, found);
		return found;
	}

	private static List<EditText> fields(View form) {
		// Field indexes such as 0, 3 and 6 below depend on the order of the EditTexts in the
		// form's layout.
		return all(form.findViewById(R.id.form_elements_container), EditText.class, new ArrayList<EditText>());
	}

	private static String detail(View profile, String name) {
		final List<TextView> texts = all(profile.findViewById(R.id.details), TextView.class, new ArrayList<TextView>());
		// Returns the text after the first exact label match. Stopping at size - 1 means a label
		// that comes last has no value and yields null, as does an absent label.
		for (int i = 0; i < texts.size() - 1; i++)
			if (texts.get(i).getText().toString().equals(name))
				return texts.get(i + 1).getText().toString();
		return null;
	}

	private View profile() {
		// Clicks every menu item whose first text reads "my profile"; an item with no TextView
		// would throw on get(0).
		for (ResideMenuItem item : all(base.getResideMenu(), ResideMenuItem.class, new ArrayList<ResideMenuItem>()))
			if (all(item, TextView.class, new ArrayList<TextView>()).get(0).getText().toString().equals("my profile"))
				item.performClick();
		return AppHarness.shown(base, ProfileActivity.class).getView();
	}

	@Test
	public void theProfileShowsTheMemberAndSavesAnEditWithItsRequiredFields() {
		final View profile = profile();
		assertEquals("Ann", detail(profile, "First Name:"));
		assertEquals("Fresno", detail(profile, "City:"));
		// On the profile screen this shared header image opens the edit form.
		VipRewardsApplication.getBackIV().performClick();
		final View form = AppHarness.shown(base, EditProfile.class).getView();
		assertEquals("Ann", fields(form).get(0).getText().toString());
		fields(form).get(0).setText("");
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("First Name should not be empty", AppHarness.alert());
		fields(form).get(0).setText("Annie");
		fields(form).get(6).setText("93722");
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("Successfully submitted profile details", AppHarness.alert());
		assertEquals("Annie", h.server.data().userByLogin("ann").first);
		assertEquals("93722", h.server.data().userByLogin("ann").zip);
		// Untouched fields keep their stored values, so the form sends address2 as it was loaded.
		assertEquals("Apt 4", h.server.data().userByLogin("ann").address2);
		// The saved name also updates the app-wide first name.
		assertEquals("Annie", ApplicationContext.getInstance().getFirstName());
		// The member's user name and password go in the posted form, not in the URL.
		final String url = ShadowLog.getLogsForTag("Completed Url").get(0).msg;
		assertFalse(url, url.contains("User_Name=") || url.contains("Password="));
	}

	@Test
	public void logoutFromTheProfileLeavesTheSignedInScreens() {
		profile().findViewById(R.id.logoutButton).performClick();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
		// The signed-in activity finishes, so going back cannot return to it.
		assertTrue(base.isFinishing());
	}

	@Test
	public void aMerchantIsAddedOnceItsRequiredFieldsAreFilled() {
		base.addMerchant();
		final View form = AppHarness.shown(base, AddDealActivity.class).getView();
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("Merchant Name  should not be empty", AppHarness.alert());
		fields(form).get(0).setText("Corner Bakery");
		fields(form).get(2).setText("Fresno");
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("State should not be empty", AppHarness.alert());
		// The state field opens a dialog list instead of taking typed text, and California is
		// picked from its rows.
		fields(form).get(3).performClick();
		final ListView states = all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
		for (int i = 0; i < states.getAdapter().getCount(); i++)
			if ("California".equals(states.getAdapter().getItem(i)))
				states.performItemClick(null, i, i);
		assertEquals("California", fields(form).get(3).getText().toString());
		fields(form).get(6).setText("15595550199");
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("Successfully submitted merchant details", AppHarness.alert());
		// Index 0 holds the filled values, so the two refused taps above posted no submission.
		final Map<String, String> sent = h.server.data().merchantSubmissions.get(0);
		assertEquals("Corner Bakery", sent.get("Company_Name"));
		assertEquals("California", sent.get("Company_State"));
		// The country was never typed, so the form supplies it on its own.
		assertEquals("United States", sent.get("Company_Country"));
	}
}
