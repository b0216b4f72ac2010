package com.application.viprewards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.application.viprewards.data.Message;
import com.application.viprewards.message.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.application.viprewards.ProductDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

	/** The badge that the last count put on the messages tab. */
	private static BadgeView badge(BaseActivity base) {
		final ViewGroup tab = (ViewGroup) ((ViewGroup) base.findViewById(android.R.id.tabs)).getChildAt(4);
		return (BadgeView) tab.getChildAt(tab.getChildCount() - 1);
	}

	@Test
	public void readingAMessageMarksItReadAndLowersTheBadge() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		AppHarness.tab(base, 4);
		final ListView lv = AppHarness.shown(base, MessageList.class).getView().findViewById(R.id.msglist);
		AppHarness.waitFor("the messages", () -> lv.getAdapter().getCount() == 20);
		final Message newest = (Message) lv.getAdapter().getItem(0);
		assertEquals("Weekly deals #22", newest.getSubject());
		assertEquals("0", newest.getReadStatus());
		assertEquals("1", ((Message) lv.getAdapter().getItem(4)).getReadStatus());
		lv.performItemClick(null, 0, 0);
		final MessageDetail detail = AppHarness.shown(base, MessageDetail.class);
		assertEquals("New member deals near Fresno this week (issue 22).", text(detail, R.id.singleMessage));
		assertTrue(h.server.data().messages.get(21).read);
		AppHarness.waitFor("the badge", () -> badge(base).getVisibility() == View.VISIBLE);
		assertEquals("3", badge(base).getText().toString());
		VipRewardsApplication.getBackIV().performClick();
		final ListView again = AppHarness.shown(base, MessageList.class).getView().findViewById(R.id.msglist);
		AppHarness.waitFor("the messages again", () -> again.getAdapter().getCount() == 20);
		assertEquals("1", ((Message) again.getAdapter().getItem(0)).getReadStatus());
	}
}
