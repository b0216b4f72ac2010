/*
 * Exercises the favourites list reached through ProductDetailActivityTest.favourites. A
 * right-to-left swipe built from raw touch events reveals a row's delete button, and the server's
 * data then confirms the deletion. The adapter is checked for clearing a recycled row's image. The
 * next-page request is held on a paused background executor so the list can be left before the
 * request's result lands, with the server either up or stopped.
 */
package com.application.viprewards;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.application.viprewards.data.Deal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteListTest {
	private AppHarness h;

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
	}

	@After
	public void tearDown() {
		h.stop();
	}

	/**
	 * Sends one single-pointer event at (x, y) and then recycles it. The swipe test chains four of
	 * these calls at the same height into one gesture.
	 */
	private static void touch(View v, int action, float x, float y) {
		final long now = SystemClock.uptimeMillis();
		final MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void aSwipedFavouriteIsDeleted() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		final ListView lv = ProductDetailActivityTest.favourites(base);
		// The first page holds 20 favourites.
		assertEquals(20, lv.getAdapter().getCount());
		final String first = ((Deal) lv.getAdapter().getItem(0)).getId();
		// Rows exist only after layout, so the test waits before taking child 0.
		AppHarness.waitFor("the rows laid out", () -> lv.getChildCount() > 0);
		final ViewGroup row = (ViewGroup) lv.getChildAt(0);
		// y is the vertical centre of the first row, so every event of the swipe stays inside that
		// row.
		final float y = row.getTop() + row.getHeight() / 2f;
		// Down 10 px from the right edge, a move to the middle, a move to 10 px from the left,
		// then up: a leftward swipe across nearly the full width.
		touch(lv, MotionEvent.ACTION_DOWN, lv.getWidth() - 10, y);
		touch(lv, MotionEvent.ACTION_MOVE, lv.getWidth() / 2f, y);
		touch(lv, MotionEvent.ACTION_MOVE, 10, y);
		touch(lv, MotionEvent.ACTION_UP, 10, y);
		// The row's menu, now in sight, holds the delete button.
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		AppHarness.waitFor("the row removed", () -> lv.getAdapter().getCount() == 19);
		// The favourite is looked up by 2 and the deal id parsed from its string form; null means
		// the server no longer holds it.
		assertNull(h.server.data().favorite(2, Integer.parseInt(first)));
	}

	@Test
	public void aRowReusedForADealWithoutAnImageShowsNoImage() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		final ListView lv = ProductDetailActivityTest.favourites(base);
		final Deal bare = (Deal) lv.getAdapter().getItem(1);
		// Deal 1's image URL is blanked so that it has no image, while deal 0 keeps its own.
		bare.setImageUrl("");
		final FavouriteListingAdapter adapter = new FavouriteListingAdapter(base, Arrays.asList((Deal) lv.getAdapter().getItem(0), bare), null, false);
		final View row = adapter.getView(0, null, lv);
		final ImageView image = row.findViewById(R.id.list_image);
		AppHarness.waitFor("the first deal's image", () -> image.getDrawable() != null);
		// Passing row 0's view back as convertView makes the adapter reuse it, and deal 0's
		// picture must not remain on it.
		adapter.getView(1, row, lv);
		assertNull(image.getDrawable());
	}

	@Test
	public void leavingWhileTheNextPageLoadsKeepsTheAppRunning() throws Exception {
		leaveWhileTheNextPageLoads(false);
	}

	@Test
	public void leavingWhileTheNextPageFindsNoServerKeepsTheAppRunning() throws Exception {
		leaveWhileTheNextPageLoads(true);
	}

	/**
	 * Shared by both tests: the page request is queued on a paused executor, the fragment is left
	 * with back, then the queued work runs with the server either up or stopped. The test passes
	 * if nothing throws once the result is handled.
	 */
	private void leaveWhileTheNextPageLoads(boolean noServer) throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		final ListView lv = ProductDetailActivityTest.favourites(base);
		final FavouriteList list = (FavouriteList) BaseActivityTest.content(base);
		final PausedExecutorService background = new PausedExecutorService();
		// AsyncTasks started while this override is in place go to the paused executor, so the
		// page request waits until runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The list is scrolled to its end, which asks for the next page.
		list.onScroll(lv, 10, 10, 20);
		// The onScroll arguments (first 10, 10 visible, 20 total) put the 20th row, the end of the
		// first page, on screen.
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The override is lifted at once, so only the page request is held.
		ShadowPausedAsyncTask.overrideExecutor(null);
		base.onBackPressed();
		// The list's exit fade runs to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the fade the fragment is detached, so its activity is null by the time the result
		// arrives.
		assertNull(list.getActivity());
		if (noServer)
			h.stop();
		// Runs the held request only now, after the list has gone.
		background.runAll();
		// The outcome of the page's request reaches the list after it has left.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
