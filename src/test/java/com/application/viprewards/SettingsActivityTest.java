/*
 * Checks the settings screen opened from the side menu. While it shows, the tab host is hidden.
 * Each toggle click flips a boolean in the default shared preferences. The location toggle also
 * stops or starts LocationService, which the test reads from the activity's shadow records of
 * stopped and started services.
 */
package com.application.viprewards;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.application.viprewards.map.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen from the side menu; each toggle is kept in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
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
	public void togglesAreKept() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		base.findViewById(R.id.title_bar_right_menu).performClick();
		BaseActivityTest.menuItem(base, "settings").performClick();
		AppHarness.waitFor("the settings", () -> BaseActivityTest.content(base) instanceof SettingsActivity);
		// While settings is the content, the tab bar is GONE.
		assertEquals(View.GONE, base.findViewById(android.R.id.tabhost).getVisibility());
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);

		base.findViewById(R.id.loctb).performClick();
		// Each getBoolean default is the opposite of the value expected, so a key that was never
		// written fails the check.
		assertFalse(prefs.getBoolean("loc", true));
		assertEquals(LocationService.class.getName(), shadowOf(base).getNextStoppedService().getComponent().getClassName());
		base.findViewById(R.id.beactb).performClick();
		assertTrue(prefs.getBoolean("beacon", false));
		base.findViewById(R.id.pushtb).performClick();
		assertFalse(prefs.getBoolean("push", true));
		// Clearing the started-service record means the check below sees only the start caused by
		// turning loc back on.
		shadowOf(base).clearStartedServices();
		base.findViewById(R.id.loctb).performClick();
		assertTrue(prefs.getBoolean("loc", false));
		assertEquals(LocationService.class.getName(), shadowOf(base).getNextStartedService().getComponent().getClassName());
	}
}
