/*
 * Covers the alarm-driven unread check and MessageCheckerService under Robolectric. The first test
 * counts the member's unread messages straight from the harness server's data and fires the alarm
 * the Application scheduled. It then finds the badge by searching the frame of tab 4 for a
 * BadgeView; after every message is marked read, a second alarm must hide that badge. The second
 * test starts the service by hand and waits for its log line.
 */
package com.application.viprewards.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TabWidget;

import com.application.viprewards.AppHarness;
import com.application.viprewards.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import appserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message check by alarm: the Application's alarm runs MessageCheckerAlarmReceiver, which asks
 * message_summary.asp and shows the unread count as the badge of the messages tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCheckerTest {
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
	public void alarmShowsTheUnreadCountOnTheMessagesTab() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		int unread = 0;
		// Unread messages of user 2 give the expected badge text.
		for (Data.Message m : h.server.data().messages) {
			unread += m.user == 2 && !m.read ? 1 : 0;
		}
		// A zero count would leave no badge to check.
		assertTrue(unread > 0);
		final AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// peekNextScheduledAlarm leaves the alarm scheduled; only its PendingIntent is taken, and
		// it is sent by hand, once here and again below.
		final PendingIntent alarm = shadowOf(alarms).peekNextScheduledAlarm().operation;
		alarm.send();
		final TabWidget tabs = base.findViewById(android.R.id.tabs);
		// The badge may not exist yet, so both a null badge and a hidden one keep the wait going.
		AppHarness.waitFor("the badge", () -> badge(tabs) != null && badge(tabs).isShown());
		assertEquals(String.valueOf(unread), badge(tabs).getText().toString());
		// Once all are read, the next alarm hides it
		for (Data.Message m : h.server.data().messages) {
			m.read = true;
		}
		alarm.send();
		AppHarness.waitFor("the badge hidden", () -> !badge(tabs).isShown());
	}

	@Test
	public void messageCheckerServiceRunsItsIntent() {
		// Nothing in the app starts it; started here as an explicit intent would.
		Robolectric.buildService(MessageCheckerService.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageCheckerService.class)).create().startCommand(0, 1);
		// Waits for the first log entry under the service's tag.
		AppHarness.waitFor("the service's work", () -> !ShadowLog.getLogsForTag("MessageCheckerService").isEmpty());
		assertEquals("Service running", ShadowLog.getLogsForTag("MessageCheckerService").get(0).msg);
	}

	private static BadgeView badge(TabWidget tabs) {
		// A tab view that is not a FrameLayout has no badge to search, so null keeps the caller's
		// wait going.
		if (!(tabs.getChildTabViewAt(4) instanceof FrameLayout)) {
			return null;
		}
		final FrameLayout frame = (FrameLayout) tabs.getChildTabViewAt(4);
		// Returns the first BadgeView child, or null if there is none.
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) frame.getChildAt(i);
			}
		}
		return null;
	}
}
