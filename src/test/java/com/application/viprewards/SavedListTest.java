package com.application.viprewards;

import android.widget.AbsListView;
import android.widget.ListView;

import com.application.viprewards.data.Deal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.application.viprewards.ProductDetailActivityTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SavedListTest {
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
	public void thePointsTabShowsTotalsAndPagesThroughRedemptions() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		AppHarness.tab(base, 2);
		final SavedList saved = AppHarness.shown(base, SavedList.class);
		final ListView lv = saved.getView().findViewById(R.id.prodlist);
		AppHarness.waitFor("the first page", () -> lv.getAdapter().getCount() == 20);
		assertEquals("$" + h.server.data().totals(2).get("amount_saved"), text(saved, R.id.cashSaved));
		assertEquals(h.server.data().totals(2).get("points"), text(saved, R.id.pointsSaved));
		final Deal newest = (Deal) lv.getAdapter().getItem(0);
		assertEquals("Blue Bean Coffee", newest.getTitle());
		assertEquals("Discount Redemption", newest.getSummary());
		assertEquals("12/15/2026", newest.getRedeemDate());
		// The list reports its last row on screen.
		saved.onScroll(lv, 12, 8, 20);
		saved.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHarness.waitFor("the second page", () -> lv.getAdapter().getCount() == 23);
	}
}
