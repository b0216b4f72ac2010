/*
 * Walks a member from the home tab through a merchant and one of its locations to that location's
 * deal listing. It then checks filtering, search, paging, the deals map, membership checks and row
 * recycling. openDeals logs in, sets a position and a maps package, and waits at each screen for
 * loaded rows before tapping row 0. shown, list and deals read the fragment in the tab container
 * afresh on each call, so they follow screen changes. Server stalls come from
 * ProductDetailActivityTest.holdServer, and scrollToEnd reports an idle scroll by hand to ask for
 * the next page.
 */
package com.application.viprewards;

import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.application.viprewards.data.Deal;
import com.application.viprewards.map.MyMapActivity;
import com.application.viprewards.merchant.FirstActivity;
import com.application.viprewards.merchant.MerchantGridView;
import com.application.viprewards.merchant.MerchantList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import appserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductListingActivityTest {
	private AppHarness h;
	private BaseActivity base;

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
	}

	@After
	public void tearDown() {
		h.stop();
	}

	private Fragment shown() {
		return base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private ListView list() {
		return (ListView) shown().getView().findViewById(R.id.prodlist);
	}

	/**
	 * list() is looked up again on each pass, so the summaries always come from the screen shown
	 * now.
	 */
	private List<String> deals() {
		final List<String> summaries = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			summaries.add(((Deal) list().getAdapter().getItem(i)).getSummary());
		return summaries;
	}

	/** Logs in at downtown Fresno and opens the deals of Blue Bean Coffee on Van Ness Ave, as a member does. */
	private ProductListingActivity openDeals(String user, String password) throws Exception {
		base = AppHarness.logIn(user, password);
		ApplicationContext.getInstance().setLatitude("36.7378", base);
		ApplicationContext.getInstance().setLongtitude("-119.7871", base);
		final PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		// Registers a maps app package with the shadow package manager, so a lookup of that
		// package through the package manager finds it installed.
		shadowOf(base.getPackageManager()).installPackage(maps);
		AppHarness.waitFor("home tab", () -> shown() instanceof FirstActivity);
		shown().getView().findViewById(R.id.featured).performClick();
		// Each wait checks both the screen type and loaded rows, since clicking row 0 of an empty
		// adapter would open nothing.
		AppHarness.waitFor("merchant grid", () -> shown() instanceof MerchantGridView
				&& ((GridView) shown().getView().findViewById(R.id.gridView1)).getAdapter().getCount() > 0);
		((GridView) shown().getView().findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		AppHarness.waitFor("merchant locations", () -> shown() instanceof MerchantList
				&& ((ListView) shown().getView().findViewById(R.id.listview)).getAdapter().getCount() > 0);
		((ListView) shown().getView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		AppHarness.waitFor("deals", () -> shown() instanceof ProductListingActivity && list().getAdapter().getCount() > 0);
		return (ProductListingActivity) shown();
	}

	private void select(int segment, int count) {
		shown().getView().findViewById(segment).performClick();
		// The wait is on the new row count, so the expected count must differ from the current
		// one. Otherwise the check passes before the segment has loaded; for example, 7 to 6, then
		// 6 to 1, then 1 to 7 each change.
		AppHarness.waitFor("deals of the segment", () -> deals().size() == count);
	}

	private String latestAlert() {
		// Returns null when no alert has been shown yet and the message as a string otherwise, so
		// it can be polled inside a wait.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void dealsOfALocationByFilterSearchAndMap() throws Exception {
		openDeals("ann", "ann123");
		assertEquals(7, deals().size());
		select(R.id.deals, 6);
		select(R.id.accessibility, 1);
		assertEquals("[Step-free entrance and large-print menu]", deals().toString());
		select(R.id.all, 7);

		final TextView search = (TextView) shown().getView().findViewById(R.id.searchComponent);
		search.setText("lattes");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHarness.waitFor("search results", () -> deals().size() == 1);
		assertEquals("[Two lattes for one]", deals().toString());

		shown().getView().findViewById(R.id.maplist).performClick();
		AppHarness.waitFor("deals map", () -> shown() instanceof ProductMap);
		final ViewGroup map = (ViewGroup) shown().getView().findViewById(R.id.map);
		// The camera line, then a marker for the listed deal.
		assertEquals(2, map.getChildCount());
		assertEquals(View.INVISIBLE, shown().getView().findViewById(R.id.showmore).getVisibility());
		map.getChildAt(1).performClick();
		// Tapping the marker opens a dialog whose title names the listed deal's location.
		assertEquals("1200 Van Ness Ave, Fresno, California, United States",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void onlyACurrentMembershipOpensADealAndItsMap() throws Exception {
		openDeals("ann", "ann123");
		list().performItemClick(null, 0, 0);
		// The first member's membership is expired, so the row is refused and the listing stays in
		// place.
		AppHarness.waitFor("expired alert", () -> "Oops! Your Membership has expired. Please visit your Member Dashboard to renew.".equals(latestAlert()));
		assertTrue(shown() instanceof ProductListingActivity);

		final Data.User bob = h.server.data().userByLogin("bob");
		bob.memberType = "Paid";
		bob.expDate = "12/31/2027";
		openDeals("bob", "bob123");
		list().performItemClick(null, 0, 0);
		// The wait ends only when the detail's map icon takes taps, which the click below needs.
		AppHarness.waitFor("deal detail", () -> shown() instanceof ProductDetailActivity && shown().getView() != null
				&& shown().getView().findViewById(R.id.map).hasOnClickListeners());
		// The deal's map icon shows its place on a map.
		shown().getView().findViewById(R.id.map).performClick();
		final MyMapActivity place = AppHarness.follow(AppHarness.nextStarted(base));
		final ViewGroup map = (ViewGroup) ((ViewGroup) place.findViewById(android.R.id.content)).getChildAt(0);
		AppHarness.waitFor("the marker", () -> map.getChildCount() == 2);
		// These coordinates are the deal's, not the 36.7378, -119.7871 set in openDeals, so the
		// map is placed at the deal.
		assertTrue(((TextView) map.getChildAt(0)).getText().toString().startsWith("Map at 36.748, -119.772"));
	}

	/** 16 more deals at Van Ness Ave: 23 in all, a full page of 20 and a short one of 3. */
	private void addExtraDeals() {
		for (int i = 0; i < 16; i++) {
			final Data.Deal deal = new Data.Deal();
			deal.id = 200 + i;
			deal.brand = 1;
			deal.location = 1;
			deal.category = "Coffee";
			deal.summary = "Extra deal " + i;
			h.server.data().deals.add(deal);
		}
	}

	@Test
	public void pagingStopsAtAShortPage() throws Exception {
		addExtraDeals();
		final ProductListingActivity listing = openDeals("ann", "ann123");
		assertEquals(20, deals().size());
		scrollToEnd(listing);
		AppHarness.waitFor("second page", () -> deals().size() == 23);
		final Dialog last = ShadowDialog.getLatestDialog();
		// The second page held 3 rows, fewer than 20, so reaching the end again must not ask for
		// more.
		scrollToEnd(listing);
		assertEquals(23, deals().size());
		// No further request: its progress dialog would be the latest.
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aSearchLeavesTheScreenFreeAndOneWithoutDealsEmptiesTheList() throws Exception {
		openDeals("ann", "ann123");
		final TextView search = (TextView) shown().getView().findViewById(R.id.searchComponent);
		search.setText("lattes");
		// The hold starts before the search, so the search request has to wait on the server.
		final CountDownLatch server = ProductDetailActivityTest.holdServer(h);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search run on the calling thread would block until the 10 s timeout brought the latch
		// to 0. Reading 1 shows the call returned while the server was still held.
		assertEquals("the screen waited for the server", 1, server.getCount());
		server.countDown();
		AppHarness.waitFor("search results", () -> deals().size() == 1);
		search.setText("no such deal");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search with no match raises this alert and must also clear the earlier single result.
		assertEquals("Data Does Not Exist", AppHarness.alert());
		AppHarness.waitFor("an empty list", () -> deals().isEmpty());
		// Kept as typed, so the later pages send it encoded once
		assertEquals("no such deal", ApplicationContext.getInstance().getSearchText());
	}

	@Test
	public void leavingWhileAPageLoadsIsQuiet() throws Exception {
		addExtraDeals();
		final ProductListingActivity listing = openDeals("ann", "ann123");
		final CountDownLatch server = ProductDetailActivityTest.holdServer(h);
		// Reaching the end of the 20-row first page asks for the next page, which then waits on
		// the held server.
		scrollToEnd(listing);
		ProductDetailActivityTest.backWhileATaskWaits(base, server);
		// Going back from the listing lands on the merchant's locations, the screen it was opened
		// from.
		assertTrue(shown() instanceof MerchantList);
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnImage() throws Exception {
		base = AppHarness.logIn("ann", "ann123");
		// An absolute address that loads; the blank and relative image names below must leave the
		// image empty.
		final Deal pictured = deal("http://localhost:8080/api_core/img/brand-blue-bean.png");
		final ProductListingAdapter adapter = new ProductListingAdapter(base,
				Arrays.asList(pictured, deal(""), pictured, deal("logo.png")), null, false);
		final View row = adapter.getView(0, null, null);
		final ImageView image = row.findViewById(R.id.list_image);
		AppHarness.waitFor("the image", () -> image.getDrawable() != null);
		// Row 0's view is passed back as convertView, as a scrolling list recycles rows, so each
		// call rebinds the same ImageView.
		adapter.getView(1, row, null);
		assertNull(image.getDrawable());
		adapter.getView(2, row, null);
		AppHarness.waitFor("the image again", () -> image.getDrawable() != null);
		adapter.getView(3, row, null);
		assertNull(image.getDrawable());
	}

	private static Deal deal(String image) {
		final Deal deal = new Deal();
		deal.setImageUrl(image);
		deal.setDistance("1.5");
		deal.setDealType("Free");
		return deal;
	}

	/** The member flings to the last row and the list comes to rest. */
	private void scrollToEnd(ProductListingActivity listing) {
		// Puts the last row in view; the wait covers the layout pass that getLastVisiblePosition
		// needs before it shows the change.
		list().setSelection(list().getAdapter().getCount() - 1);
		AppHarness.waitFor("last row shown", () -> list().getLastVisiblePosition() == list().getAdapter().getCount() - 1);
		// The listener is called directly with the idle state, as the list would report it when a
		// fling comes to rest.
		listing.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
