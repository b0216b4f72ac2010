/*
 * Checks the points tab: totals from the server, the newest redemption first, and paging on
 * scroll. It also checks reloading after the tab is detached and attached, leaving while a page
 * loads, and a reused row that clears its saving and image. Scroll callbacks are called directly
 * on the fragment to ask for the next page, and the server stall comes from
 * ProductDetailActivityTest.holdServer.
 */
package com.application.viprewards;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.application.viprewards.data.Deal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static com.application.viprewards.ProductDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
		// The totals shown must match the server's totals, with a dollar sign before the amount.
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

		// The tab host detaches the list for another tab and attaches it again on return.
		base.getSupportFragmentManager().beginTransaction().detach(saved).commit();
		AppHarness.waitFor("the list detached", () -> saved.getView() == null);
		base.getSupportFragmentManager().beginTransaction().attach(saved).commit();
		AppHarness.waitFor("the list again", () -> saved.getView() != null);
		final ListView again = saved.getView().findViewById(R.id.prodlist);
		// After attaching again the list starts over from its first 20 rows, not the 23 shown
		// before.
		AppHarness.waitFor("the first page again", () -> again.getAdapter().getCount() == 20);

		// Back while the next page is still on its way.
		final CountDownLatch server = ProductDetailActivityTest.holdServer(h);
		// The same end-of-list report as above, now with the server held so that the next page
		// waits.
		saved.onScroll(again, 12, 8, 20);
		saved.onScrollStateChanged(again, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ProductDetailActivityTest.backWhileATaskWaits(base, server);
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnSavingAndImage() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		final Deal saving = new Deal(), none = new Deal();
		saving.setSavedAmt("3.5");
		saving.setImageUrl("http://localhost:8080/api_core/img/brand-blue-bean.png");
		none.setSavedAmt("0");
		none.setImageUrl("");
		final SavedListingAdapter adapter = new SavedListingAdapter(base, Arrays.asList(saving, none), null);
		final View row = adapter.getView(0, null, null);
		final TextView amount = row.findViewById(R.id.savedAmt);
		final ImageView image = row.findViewById(R.id.list_image);
		// A saving of 3.5 is shown with two decimals as $3.50.
		assertEquals("$3.50 saved", amount.getText().toString());
		AppHarness.waitFor("the image", () -> image.getDrawable() != null);
		adapter.getView(1, row, null);
		// Reusing the row for a zero saving must blank the amount and drop the earlier image.
		assertEquals("", amount.getText().toString());
		assertNull(image.getDrawable());
	}
}
