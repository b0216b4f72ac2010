/*
 * Places location screens directly into the tab frame of a logged-in BaseActivity and drives them
 * with list clicks. A state pick followed by a city pick must land on AddDealActivity with the
 * choice stored in ApplicationContext. A brand's other locations open a deal detail, and they page
 * on scroll even while a search filters them. Leaving before the server answers must not crash. A
 * recycled location row must drop its old image. show, pick, position and content are the shared
 * steps; pick waits for both the screen and the named row before clicking.
 */
package com.application.viprewards;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens inside the main screen: StateDialog -> CityDialog (the states and cities of
 * AmericanDB.db) hand the pick back through the context to the merchant form, and
 * OtherLocationActivity lists the other locations of a brand (morelocation.xml). Nothing in the
 * app opens StateDialog or OtherLocationActivity but each other; they are opened here as
 * CityDialog's home button and the detail screens' fragment swaps do.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDialogsTest {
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
	public void stateAndCityDialogsFillTheMerchantForm() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		final ApplicationContext context = ApplicationContext.getInstance();
		context.setDealCountryId("1");
		// The country id and current screen are set before the dialogs open, because the pick is
		// handed back through the context to the merchant form.
		context.setCurrentActivity("AddDealActivity");
		show(base, new StateDialog());
		pick(base, StateDialog.class, "Texas");
		pick(base, CityDialog.class, "Austin");
		AppHarness.waitFor("the merchant form", () -> content(base) instanceof AddDealActivity);
		assertEquals("Texas", context.getState());
		assertEquals("Austin", context.getMemberCity());
		assertEquals("3", context.getDealStateId());
	}

	@Test
	public void otherLocationsOfABrandOpenTheirDeal() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		final ApplicationContext context = ApplicationContext.getInstance();
		context.setTitle("Blue Bean Coffee");
		context.setSlug("blue-bean-coffee");
		final OtherLocationActivity others = new OtherLocationActivity();
		show(base, others);
		final ListView list = others.getView().findViewById(R.id.prodlist);
		AppHarness.waitFor("the locations", () -> list.getAdapter().getCount() > 0);
		// Each location row is a map with keys such as brandname and summary.
		final HashMap<String, String> first = (HashMap<String, String>) list.getAdapter().getItem(0);
		assertEquals("Blue Bean Coffee", first.get("brandname"));
		shadowOf(list).performItemClick(0);
		AppHarness.waitFor("the deal", () -> content(base) instanceof ProductDetailActivity);
		final View detail = ((Fragment) content(base)).getView();
		// The detail shown must be the clicked location's deal, matched by its summary.
		AppHarness.waitFor("the deal's summary",
				() -> first.get("summary").equals(((TextView) detail.findViewById(R.id.title2)).getText().toString()));
	}

	@Test
	public void aSearchedListOfLocationsPagesOn() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		ApplicationContext.getInstance().setTitle("Blue Bean Coffee");
		ApplicationContext.getInstance().setSlug("blue-bean-coffee");
		final OtherLocationActivity others = new OtherLocationActivity();
		// Four rows per page, so pages arrive as 4, 8, then 12 rows.
		others.displayPerPage = 4;
		show(base, others);
		final ListView list = others.getView().findViewById(R.id.prodlist);
		AppHarness.waitFor("the first page", () -> list.getAdapter().getCount() == 4);
		final EditText search = others.getView().findViewById(R.id.searchComponent);
		// A search that matches none of the rows: the next page still comes, and paging goes on.
		search.setText("tea room");
		// With the filter showing no rows, rows is 0, so onScroll receives (0, 0, 0).
		scrollToEnd(others, list, 0);
		// productList counts every loaded row, and it reaches 8 while the search shows none of
		// them.
		AppHarness.waitFor("the second page", () -> others.productList.size() == 8);
		// The fragment must still be the list's scroll listener after the filtered load.
		assertSame(others, shadowOf(list).getOnScrollListener());
		search.setText("blue");
		// All 8 loaded rows match "blue".
		assertEquals(8, list.getAdapter().getCount());
		// rows 8 gives onScroll (4, 4, 8), which puts the 8th row on screen.
		scrollToEnd(others, list, 8);
		AppHarness.waitFor("the third page in the searched list", () -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void leavingBeforeTheLocationsArriveIsQuiet() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		// A brand without other locations, then one with some.
		for (String brand : new String[] {"Nowhere Cafe", "Blue Bean Coffee"}) {
			ApplicationContext.getInstance().setTitle(brand);
			ApplicationContext.getInstance().setSlug("");
			final OtherLocationActivity others = new OtherLocationActivity();
			// The server holds its reply until countDown, so back is pressed while the request is
			// still pending.
			final CountDownLatch server = ProductDetailActivityTest.holdServer(h);
			show(base, others);
			final boolean[] answered = {false};
			((ListView) others.getView().findViewById(R.id.prodlist)).getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					answered[0] = true;
				}
			});
			base.onBackPressed();
			final Throwable[] crash = {null};
			final Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
			// The default handler is swapped for one that records the exception, so a crash from
			// the late reply becomes a failed assert. The finally block restores the handler even
			// when the assert fails.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
			try {
				server.countDown();
				// Whichever comes first ends the wait: the reply landing or a crash being
				// recorded.
				AppHarness.waitFor("the answer", () -> answered[0] || crash[0] != null);
				assertNull(crash[0]);
			} finally {
				Thread.setDefaultUncaughtExceptionHandler(app);
			}
		}
	}

	@Test
	public void aRecycledLocationRowShowsOnlyItsOwnImage() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		// Row 0 has an image URL and row 1 an empty one; the parent is passed as null.
		final MoreLocationAdapter adapter = new MoreLocationAdapter(base,
				Arrays.asList(location("http://localhost:8080/api_core/img/brand-blue-bean.png"), location("")));
		final View row = adapter.getView(0, null, null);
		final ImageView image = row.findViewById(R.id.list_image);
		AppHarness.waitFor("the image", () -> image.getDrawable() != null);
		// Reusing row 0's view for row 1 must clear the image.
		adapter.getView(1, row, null);
		assertNull(image.getDrawable());
	}

	private static HashMap<String, String> location(String image) {
		final HashMap<String, String> row = new HashMap<String, String>();
		row.put("brandname", "Blue Bean Coffee");
		row.put("summary", "Free pastry with any coffee");
		row.put("brand_image", image);
		return row;
	}

	/** The list reports its last row on screen and comes to rest. */
	private static void scrollToEnd(OtherLocationActivity others, ListView list, int rows) {
		// Reports up to the last four rows as visible. For rows 8 that gives first 4, count 4,
		// total 8; for rows 0 every argument is 0.
		others.onScroll(list, Math.max(0, rows - 4), Math.min(rows, 4), rows);
		others.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void show(BaseActivity base, Fragment fragment) {
		// Added to the back stack, so onBackPressed pops the screen.
		base.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment).addToBackStack(null).commit();
		AppHarness.waitFor("the screen", () -> content(base) == fragment);
	}

	private static void pick(BaseActivity base, Class<?> screen, String name) {
		// Waits for the screen's type first, then for a row matching the name, because the rows
		// arrive with loading.
		AppHarness.waitFor(screen.getSimpleName(), () -> screen.isInstance(content(base)));
		final ListView list = ((Fragment) content(base)).getView().findViewById(R.id.prodlist);
		AppHarness.waitFor(name, () -> position(list, name) >= 0);
		shadowOf(list).performItemClick(position(list, name));
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are compared as plain strings, which suits the state and city lists, whose
			// items are their names. The method returns -1 when no item matches.
			if (name.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	private static Object content(BaseActivity base) {
		return base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}
}
