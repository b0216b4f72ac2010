/*
 * Drives the deals tab (HomeActivity) for a logged-in member whose location is set directly on the
 * ApplicationContext singleton. Picking a category opens a MerchantGridView. Dragging the distance
 * SeekBar to its end reloads the categories for 50 miles. The search box either shows a toast on
 * empty input or opens the grid of matches. The helpers read category names and deal titles from
 * whatever fragment the tab frame shows, so they are only called once the right screen is up.
 */
package com.application.viprewards;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.application.viprewards.data.Deal;
import com.application.viprewards.merchant.MerchantGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private AppHarness h;
	/**
	 * Logged in again in setUp for every test.
	 */
	private BaseActivity base;

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
		base = AppHarness.logIn("ann", "ann123");
	}

	@After
	public void tearDown() {
		h.stop();
	}

	/** The member's location, as the welcome screen's fix stores it. */
	private void fixAt(String latitude, String longitude) {
		// Each test calls this before opening the tab, and the tab's first category load is then
		// checked against this location. Both values are passed as strings, along with the
		// activity.
		ApplicationContext.getInstance().setLatitude(latitude, base);
		ApplicationContext.getInstance().setLongtitude(longitude, base);
	}

	private Fragment shown() {
		return base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private HomeActivity openDealsTab() {
		((TabWidget) base.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		AppHarness.waitFor("deals tab", () -> shown() instanceof HomeActivity && categories().size() > 0);
		return (HomeActivity) shown();
	}

	private List<String> categories() {
		final List<String> names = new ArrayList<String>();
		final ListView list = (ListView) shown().getView().findViewById(R.id.ListView01);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((HashMap<String, String>) list.getAdapter().getItem(i)).get("Category"));
		return names;
	}

	private List<String> gridTitles() {
		final GridView grid = (GridView) shown().getView().findViewById(R.id.gridView1);
		final List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			titles.add(((Deal) grid.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	@Test
	public void categoryOpensItsMerchants() {
		fixAt("36.7378", "-119.7871");
		final HomeActivity home = openDealsTab();
		assertEquals("All Categories", categories().get(0));
		final ListView list = (ListView) home.getView().findViewById(R.id.ListView01);
		final int coffee = categories().indexOf("Coffee");
		// The row at the category's index is passed with that index as both position and id.
		// getChildAt counts only rows on screen, so this relies on the row being visible.
		list.performItemClick(list.getChildAt(coffee), coffee, coffee);
		AppHarness.waitFor("merchant grid", () -> shown() instanceof MerchantGridView && !gridTitles().isEmpty());
		assertEquals("Coffee", ((TextView) shown().getView().findViewById(R.id.grid_header)).getText().toString());
		assertEquals("[Blue Bean Coffee]", gridTitles().toString());
	}

	@Test
	public void distanceBarReloadsCategoriesWithinTheChosenMiles() {
		// Madera is about 22 miles from the Fresno merchants: at 10 miles only online deals remain.
		fixAt("36.9613", "-120.0607");
		final HomeActivity home = openDealsTab();
		assertEquals("[All Categories, Shopping]", categories().toString());
		final SeekBar bar = (SeekBar) home.getView().findViewById(R.id.seekBar1);
		final long t = SystemClock.uptimeMillis();
		final float y = bar.getHeight() / 2f;
		// Down near the left end, then a move and an up at the right end 50 ms and 100 ms later: a
		// full drag, which the asserts below expect to set 50 miles.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
		// Coffee appears only once the reload with the wider radius has finished.
		AppHarness.waitFor("categories within 50 miles", () -> categories().contains("Coffee"));
		assertEquals(50, ApplicationContext.getInstance().getProgress());
		// Trimmed so that only the label's words are compared.
		assertEquals("50 miles from My Location", ((TextView) home.getView().findViewById(R.id.textViewProgress)).getText().toString().trim());
	}

	@Test
	public void searchBoxSearchesAllCategories() {
		fixAt("36.7378", "-119.7871");
		final HomeActivity home = openDealsTab();
		final TextView search = (TextView) home.getView().findViewById(R.id.searchComponent);
		// The first search is sent with the box empty and must only show a toast.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHarness.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("You need to enter a text to search.", ShadowToast.getTextOfLatestToast());
		search.setText("latte");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search for "latte" must end on the merchant grid, holding only Blue Bean Coffee.
		AppHarness.waitFor("search results", () -> shown() instanceof MerchantGridView && !gridTitles().isEmpty());
		assertEquals("[Blue Bean Coffee]", gridTitles().toString());
	}
}
