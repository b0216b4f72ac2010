/*
 * Drives the logged-in BaseActivity against a test server harness that is built fresh for each
 * test and stopped after it. One test walks the tab bar, then fires the scheduled unread-count
 * alarm twice: once with the server up and once after stopping it. The other test opens the side
 * menu and logs out. The helpers find the shown fragment, a side menu item by its title and the
 * tab badge by walking the view tree; FavouriteListTest also uses content.
 */
package com.application.viprewards;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.application.viprewards.message.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main shell after login: the five tabs, the message badge, the side menu (here logout; its
 * settings and help in SettingsActivityTest and WebViewActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	/**
	 * Built in setUp and stopped in tearDown, so each test has its own server and can stop it
	 * partway through.
	 */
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
	public void tabsAndMessageBadge() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		final TabWidget tabs = base.findViewById(android.R.id.tabs);
		assertEquals(5, tabs.getTabCount());
		// Tab index 2 is the one whose content becomes a SavedList.
		tabs.getChildTabViewAt(2).performClick();
		AppHarness.waitFor("the points tab", () -> content(base) instanceof SavedList);

		// The alarm the Application set brings the unread count to the messages tab.
		final AlarmManager alarms = (AlarmManager) base.getSystemService(Context.ALARM_SERVICE);
		// Only the next scheduled alarm is taken, and its PendingIntent is sent by hand rather
		// than waiting for the alarm time.
		final ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		alarm.operation.send();
		// The badge is looked up again on each poll because no BadgeView exists until the first
		// count arrives.
		AppHarness.waitFor("the badge", () -> badge(tabs) != null && badge(tabs).isShown());
		assertEquals("4", badge(tabs).getText().toString());

		// With the server out of reach the alarm leaves the badge as it is.
		h.stop();
		alarm.operation.send();
		// Runs everything posted to the main thread, so any badge change from the failed request
		// has happened before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4", badge(tabs).getText().toString());
	}

	@Test
	public void logoutClearsTheSavedKey() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		base.findViewById(R.id.title_bar_right_menu).performClick();
		menuItem(base, "logout").performClick();
		// Logout must start WelcomeActivity, blank the saved apiKey and finish the shell.
		assertEquals(WelcomeActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(base).getString("apiKey", ""));
		assertTrue(base.isFinishing());
	}

	static Fragment content(BaseActivity base) {
		return base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/**
	 * The side menu's item with the given title.
	 */
	static View menuItem(BaseActivity base, String title) {
		// Searches down from the window's decor view, and fails the test instead of returning null
		// when no item matches.
		final View item = find(base.getWindow().getDecorView(), ResideMenuItem.class, title);
		assertNotNull("menu item " + title, item);
		return item;
	}

	/**
	 * Returns the first BadgeView found depth-first under the tab bar, or null before one has been
	 * added.
	 */
	private static BadgeView badge(TabWidget tabs) {
		return (BadgeView) find(tabs, BadgeView.class, null);
	}

	/**
	 * Depth-first search that returns the first view of the given type. When text is given, the
	 * view's child at index 1 must also be a TextView showing that text, so such views must be
	 * ViewGroups with at least two children. For example, find(decor, ResideMenuItem.class,
	 * "logout") returns the item whose second child reads logout.
	 */
	private static View find(View view, Class<?> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final View found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
