/*
 * Drives the app under Robolectric from the favourites tab into a deal's detail screen. It checks
 * the call, map, favourite, redeem and upgrade paths for paid, expired and free members. Each test
 * builds a fresh AppHarness in setUp, stops it in tearDown and logs in. It then reaches screens
 * through favourites, open and tap, which poll with AppHarness.waitFor until rows or fields have
 * loaded. Other test classes reuse holdServer and backWhileATaskWaits to stall the server
 * mid-request and to leave a screen while a background task is still waiting.
 */
package com.application.viprewards;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.application.viprewards.data.Deal;
import com.application.viprewards.map.MyMapActivity;
import com.application.viprewards.merchant.MerchantGridView;
import com.application.viprewards.merchant.MerchantList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import appserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {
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

	/** Opens the favourites tab and waits for its rows. */
	static ListView favourites(BaseActivity base) {
		AppHarness.tab(base, 3);
		final ListView lv = AppHarness.shown(base, FavouriteList.class).getView().findViewById(R.id.prodlist);
		AppHarness.waitFor("favourites", () -> lv.getAdapter().getCount() > 0);
		return lv;
	}

	/** Taps the row of the given deal and waits for its detail to load. */
	static ProductDetailActivity open(BaseActivity base, ListView lv, String dealId) {
		tap(lv, o -> dealId.equals(((Deal) o).getId()));
		final ProductDetailActivity detail = AppHarness.shown(base, ProductDetailActivity.class);
		// The detail counts as loaded only when the deal model is set and the limit field has
		// text, so callers can read any detail field at once.
		AppHarness.waitFor("deal " + dealId, () -> detail.dModel != null && !text(detail, R.id.limitPerUser).isEmpty());
		return detail;
	}

	/**
	 * Waits for a non-empty adapter, then clicks only the first row whose item passes the test. It
	 * passes the row index as both position and id, with no view. The predicates here cast items,
	 * so a row of another type throws ClassCastException rather than being skipped.
	 */
	static void tap(AdapterView<?> v, Predicate<Object> which) {
		AppHarness.waitFor("a list", () -> v.getAdapter() != null && v.getAdapter().getCount() > 0);
		for (int i = 0; i < v.getAdapter().getCount(); i++)
			if (which.test(v.getAdapter().getItem(i))) {
				v.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no such row");
	}

	static String text(android.support.v4.app.Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Keeps the server from answering, as a slow network does, until the returned latch is counted
	 * down or 10 s have passed; its count is 0 once the server answers again.
	 */
	static CountDownLatch holdServer(AppHarness h) throws InterruptedException {
		// held tells the caller that the lock is taken. release frees the hold, and the thread
		// counts it down again to record that it has let go.
		final CountDownLatch release = new CountDownLatch(1), held = new CountDownLatch(1);
		new Thread(() -> {
			// The thread holds the monitor of the server's data object, which is what stalls the
			// server for as long as this block runs.
			synchronized (h.server.data()) {
				held.countDown();
				try {
					// The timed await ends the hold after 10 s even if the caller never counts
					// down, so a failing test cannot stall the server for good.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				// Counting down here makes getCount() 0 after a timeout too, so a caller that
				// reads 1 knows the server is still held.
				release.countDown();
			}
		}).start();
		// Returning only once the lock is taken means any request sent next is sure to be stalled.
		held.await();
		return release;
	}

	/**
	 * Steps back while a background task waits on the held server and lets the screen's transition
	 * end, then lets the server answer and waits until the task has finished.
	 */
	static void backWhileATaskWaits(BaseActivity base, CountDownLatch server) {
		// AsyncTask.THREAD_POOL_EXECUTOR is declared only as an Executor; the cast gives access to
		// getActiveCount, which shows whether a task is running.
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		AppHarness.waitFor("a task waiting on the server", () -> tasks.getActiveCount() > 0);
		base.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		server.countDown();
		// The wait ends once the pool has no active task, that is, after the background work
		// returned with the screen already gone.
		AppHarness.waitFor("the task's end", () -> tasks.getActiveCount() == 0);
	}

	@Test
	public void aFavouriteOpensItsDealToCallAndMap() throws Exception {
		// Without this the membership counts as expired, as anExpiredMemberIsStoppedAtTheList
		// shows by leaving it out.
		h.paid("ann");
		base = AppHarness.logIn("ann", "ann123");
		final ProductDetailActivity detail = open(base, favourites(base), "107");
		assertEquals("Blue Bean Coffee", text(detail, R.id.brandName));
		assertEquals("Breakfast combo deal", text(detail, R.id.title2));
		assertEquals("1 per week", text(detail, R.id.limitPerUser));
		detail.getView().findViewById(R.id.call).performClick();
		// Each getNextStartedActivity call takes the next intent off the shadow's queue, so the
		// dial and map intents are read in the order they were started.
		final Intent dial = shadowOf(base).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+15595550140", dial.getDataString());
		detail.getView().findViewById(R.id.address).performClick();
		assertEquals(MyMapActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
		// Already a favourite: the icon is marked and takes no tap.
		assertFalse(detail.getView().findViewById(R.id.fav).hasOnClickListeners());
	}

	@Test
	public void addsAFavouriteUnlessTheServerHoldsItAlready() throws Exception {
		h.paid("ann");
		base = AppHarness.logIn("ann", "ann123");
		final ListView lv = favourites(base);
		// Removed on another device after the list was loaded.
		final Data.Favorite f = h.server.data().favorite(2, 109);
		h.server.data().favorites.remove(f);
		// Deal 109 is not a favourite on the server when the detail loads, so its icon is shown
		// with a tap listener.
		final View fav = open(base, lv, "109").getView().findViewById(R.id.fav);
		// It is put back after loading, so the first tap meets a favourite the screen does not
		// know about, and the icon must stay tappable.
		h.server.data().favorites.add(f);
		fav.performClick();
		assertEquals("Already a Favorite", AppHarness.alert());
		assertTrue(fav.hasOnClickListeners());
		// Removed again so that the second tap adds it; once marked, the icon loses its listener
		// and the server holds the record.
		h.server.data().favorites.remove(f);
		fav.performClick();
		assertEquals("Added to Favorites", AppHarness.alert());
		AppHarness.waitFor("the marked icon", () -> !fav.hasOnClickListeners());
		assertNotNull(h.server.data().favorite(2, 109));
	}

	@Test
	public void aFixAfterTheMemberLeftTheDealOpensNothing() throws Exception {
		h.paid("ann");
		base = AppHarness.logIn("ann", "ann123");
		// Redeem is tapped and the detail is left before the coordinates below are reported, so
		// the late report finds the member gone from the deal.
		open(base, favourites(base), "107").getView().findViewById(R.id.redeemButton).performClick();
		base.onBackPressed();
		AppHarness.shown(base, FavouriteList.class);
		AppHarness.fix(base, 36.748, -119.772);
		AppHarness.waitFor("the fix", () -> true);
		assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FavouriteList);
	}

	@Test
	public void aFixThatComesWhileTheAppIsAwayStillOpensTheOffer() throws Exception {
		h.paid("ann");
		base = AppHarness.logIn("ann", "ann123");
		open(base, favourites(base), "107").getView().findViewById(R.id.redeemButton).performClick();
		// The app goes to the background, which saves its state.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(base, new Bundle());
		// After onSaveInstanceState a plain FragmentTransaction.commit throws
		// IllegalStateException, so this checks that the offer screen is still shown once state is
		// saved.
		AppHarness.fix(base, 36.748, -119.772);
		AppHarness.shown(base, InstoreRedeemActivity.class);
	}

	@Test
	public void anExpiredMemberIsStoppedAtTheList() throws Exception {
		base = AppHarness.logIn("ann", "ann123");
		final ListView lv = favourites(base);
		lv.performItemClick(null, 0, 0);
		assertTrue(AppHarness.alert().startsWith("Oops! Your Membership has expired."));
		assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FavouriteList);
	}

	@Test
	public void aFreeMemberIsSentToUpgradeForAPaidDeal() throws Exception {
		// A future expiry without a paid membership makes a free member, and deal 103 needs a paid
		// one.
		h.server.data().userByLogin("ann").expDate = "12/31/2099";
		base = AppHarness.logIn("ann", "ann123");
		tap(favourites(base), o -> "103".equals(((Deal) o).getId()));
		// From the favourites list the tap itself starts the upgrade page, passing its address in
		// the "url" extra.
		assertTrue(shadowOf(base).getNextStartedActivity().getStringExtra("url").contains("upgradepopup.asp"));
		// The deals list of a merchant's location opens it.
		AppHarness.tab(base, 1);
		tap(AppHarness.shown(base, HomeActivity.class).getView().findViewById(R.id.ListView01),
				o -> "Coffee".equals(((Map<?, ?>) o).get("Category")));
		// The first merchant in the grid and its first location are taken; the listing they lead
		// to must then contain deal 103.
		tap(AppHarness.shown(base, MerchantGridView.class).getView().findViewById(R.id.gridView1), o -> true);
		tap(AppHarness.shown(base, MerchantList.class).getView().findViewById(R.id.listview), o -> true);
		tap(AppHarness.shown(base, ProductListingActivity.class).getView().findViewById(R.id.prodlist),
				o -> "103".equals(((Deal) o).getId()));
		final ProductDetailActivity detail = AppHarness.shown(base, ProductDetailActivity.class);
		AppHarness.waitFor("the deal", () -> detail.dModel != null && !text(detail, R.id.limitPerUser).isEmpty());
		// On this path the detail opens, and its redeem button sends an ACTION_VIEW intent with
		// the upgrade address as data rather than as an extra.
		detail.getView().findViewById(R.id.redeemButton).performClick();
		final Intent upgrade = shadowOf(base).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
		assertTrue(upgrade.getDataString(), upgrade.getDataString().endsWith("upgradepopup.asp?Username=ann"));
	}
}
