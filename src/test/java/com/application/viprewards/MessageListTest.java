/*
 * Checks the messages tab. Opening the newest unread message shows it at once while its read mark
 * waits on a held server. Once released, the server records the message as read, the tab badge
 * drops, and the list shows the message as read on return. A second test feeds one adapter a read,
 * an unread and a read message through a single recycled row, checking that the subject's colour
 * and weight follow each message.
 */
package com.application.viprewards;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.application.viprewards.data.Message;
import com.application.viprewards.message.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static com.application.viprewards.ProductDetailActivityTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
	private AppHarness h;

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
	}

	@After
	public void tearDown() {
		h.stop();
	}

	/** The badge that the last count put on the messages tab, or null before the first count. */
	private static BadgeView badge(BaseActivity base) {
		// Tab index 4 is the messages tab, and once a count has been shown the badge is its last
		// child.
		final ViewGroup tab = (ViewGroup) ((ViewGroup) base.findViewById(android.R.id.tabs)).getChildAt(4);
		final View last = tab.getChildAt(tab.getChildCount() - 1);
		return last instanceof BadgeView ? (BadgeView) last : null;
	}

	@Test
	public void readingAMessageMarksItReadAndLowersTheBadge() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		AppHarness.tab(base, 4);
		final ListView lv = AppHarness.shown(base, MessageList.class).getView().findViewById(R.id.msglist);
		// The first page holds 20 messages with the newest first; item 0 is unread and item 4 is
		// read.
		AppHarness.waitFor("the messages", () -> lv.getAdapter().getCount() == 20);
		final Message newest = (Message) lv.getAdapter().getItem(0);
		assertEquals("Weekly deals #22", newest.getSubject());
		assertEquals("0", newest.getReadStatus());
		assertEquals("1", ((Message) lv.getAdapter().getItem(4)).getReadStatus());
		// The message shows while a slow server still holds its read mark.
		final CountDownLatch server = ProductDetailActivityTest.holdServer(h);
		// The click passes no view, with position 0 and id 0.
		lv.performItemClick(null, 0, 0);
		final MessageDetail detail = AppHarness.shown(base, MessageDetail.class);
		assertEquals("New member deals near Fresno this week (issue 22).", text(detail, R.id.singleMessage));
		assertEquals("the message waited for the server", 1, server.getCount());
		server.countDown();
		// The newest message sits at index 21 of the server's list, which is where its read flag
		// is checked.
		AppHarness.waitFor("the read mark", () -> h.server.data().messages.get(21).read);
		AppHarness.waitFor("the badge", () -> badge(base) != null && badge(base).getVisibility() == View.VISIBLE);
		// The badge reads 3, one fewer than the 4 unread that BaseActivityTest sees for the same
		// member.
		assertEquals("3", badge(base).getText().toString());
		// The application's back image returns to the list, which is then loaded again from the
		// server.
		VipRewardsApplication.getBackIV().performClick();
		final ListView again = AppHarness.shown(base, MessageList.class).getView().findViewById(R.id.msglist);
		AppHarness.waitFor("the messages again", () -> again.getAdapter().getCount() == 20);
		assertEquals("1", ((Message) again.getAdapter().getItem(0)).getReadStatus());
	}

	@Test
	public void aRecycledRowTakesTheStyleOfItsOwnMessage() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		final Message read = new Message(), unread = new Message();
		read.setReadStatus("1");
		unread.setReadStatus("0");
		// Messages 0 and 2 are read and message 1 is unread, and all three are drawn into the same
		// row view.
		final MessageListingAdapter adapter = new MessageListingAdapter(base, Arrays.asList(read, unread, read));
		final View row = adapter.getView(0, null, null);
		final TextView subject = row.findViewById(R.id.subject);
		// A read message's subject is gray.
		assertEquals(Color.GRAY, subject.getCurrentTextColor());
		adapter.getView(1, row, null);
		// An unread subject is bold and uses the primary text colour.
		assertEquals(Typeface.BOLD, subject.getTypeface().getStyle());
		assertEquals(base.getResources().getColor(R.color.text_primary), subject.getCurrentTextColor());
		adapter.getView(2, row, null);
		// Drawing a read message after the unread one must reset the subject to normal weight.
		assertEquals(Typeface.NORMAL, subject.getTypeface().getStyle());
	}
}
