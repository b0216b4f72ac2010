/*
 * Checks the merchant screens reached from the home tab. These are the featured grid, one
 * merchant's locations shown as a list and as a map with its marker dialog, and the search box.
 * The search falls back from local to online and then to the platinum choice. setUp logs a member
 * in, sets the shared coordinates and registers a maps package, so every test begins on the home
 * tab with a location. featuredGrid is the common entry: it taps the featured tile and waits until
 * the grid has rows. rows reads titles or addresses from any adapter of Deal items.
 */
package com.application.viprewards.merchant;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.application.viprewards.AppHarness;
import com.application.viprewards.ApplicationContext;
import com.application.viprewards.BaseActivity;
import com.application.viprewards.ProductListingActivity;
import com.application.viprewards.R;
import com.application.viprewards.data.Deal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantListTest {
	private AppHarness h;
	/**
	 * Main screen returned by logIn, kept for the fragment lookups.
	 */
	private BaseActivity base;

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
		base = AppHarness.logIn("ann", "ann123");
		// The fix the welcome screen takes: downtown Fresno.
		ApplicationContext.getInstance().setLatitude("36.7378", base);
		ApplicationContext.getInstance().setLongtitude("-119.7871", base);
		// Registers a package under the maps app's name with the shadow package manager, so a
		// lookup of that name finds it installed.
		final PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(base.getPackageManager()).installPackage(maps);
	}

	@After
	public void tearDown() {
		h.stop();
	}

	private Fragment shown() {
		return base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/**
	 * address selects getAddress and otherwise getTitle; every adapter item must be a Deal, or the
	 * cast fails.
	 */
	private static List<String> rows(android.widget.AdapterView<?> view, boolean address) {
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			final Deal deal = (Deal) view.getAdapter().getItem(i);
			rows.add(address ? deal.getAddress() : deal.getTitle());
		}
		return rows;
	}

	/** The home tab's tile of featured merchants. */
	private GridView featuredGrid() {
		AppHarness.waitFor("home tab", () -> shown() instanceof FirstActivity);
		shown().getView().findViewById(R.id.featured).performClick();
		// Waits for rows too, since the grid can appear before its data.
		AppHarness.waitFor("merchant grid", () -> shown() instanceof MerchantGridView
				&& ((GridView) shown().getView().findViewById(R.id.gridView1)).getAdapter().getCount() > 0);
		return (GridView) shown().getView().findViewById(R.id.gridView1);
	}

	@Test
	public void merchantOpensItsLocationsAsListAndMap() {
		final GridView grid = featuredGrid();
		assertEquals("Featured Merchants", ((TextView) shown().getView().findViewById(R.id.grid_header)).getText().toString());
		assertEquals("[Blue Bean Coffee, Valley Fitness]", rows(grid, false).toString());
		// Taps the first merchant, Blue Bean Coffee.
		grid.performItemClick(null, 0, 0);
		AppHarness.waitFor("merchant locations", () -> shown() instanceof MerchantList
				&& ((ListView) shown().getView().findViewById(R.id.listview)).getAdapter().getCount() > 0);
		final ListView list = (ListView) shown().getView().findViewById(R.id.listview);
		assertEquals("Blue Bean Coffee", ((TextView) shown().getView().findViewById(R.id.merchantname)).getText().toString());
		assertEquals("[1200 Van Ness Ave, 5090 N Blackstone Ave]", rows(list, true).toString());

		final Button mapButton = (Button) shown().getView().findViewById(R.id.mapbutton);
		mapButton.performClick();
		// Child 1 of the flipper holds the map.
		AppHarness.waitFor("map", () -> ((ViewFlipper) shown().getView().findViewById(R.id.flipper)).getDisplayedChild() == 1);
		assertEquals("List", mapButton.getText().toString());
		final ViewGroup map = (ViewGroup) ((ViewGroup) shown().getView().findViewById(R.id.mapv)).getChildAt(0);
		// Waits for three children; child 1 is then tapped as a marker.
		AppHarness.waitFor("markers", () -> map.getChildCount() == 3);
		// A tap on a marker shows the location; a tap on it needs a current membership.
		map.getChildAt(1).performClick();
		final Dialog marker = ShadowDialog.getLatestDialog();
		assertEquals("1200 Van Ness Ave, Fresno, California, United States",
				((TextView) marker.findViewById(R.id.title)).getText().toString());
		// For this member the tap ends in the expired alert rather than in the deals.
		marker.findViewById(R.id.host).performClick();
		AppHarness.waitFor("expired alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Oops! Your Membership has expired. Please visit your Member Dashboard to renew.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The first click goes back to the list.
		mapButton.performClick();
		// The map again: its markers are not added a second time
		mapButton.performClick();
		// Idles so any second adding of markers would have run before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, map.getChildCount());
		// Back to the list, whose first row opens the deals of that location.
		mapButton.performClick();
		list.performItemClick(null, 0, 0);
		AppHarness.waitFor("deals of the location", () -> shown() instanceof ProductListingActivity);
	}

	@Test
	public void searchKeepsTheWordsAsTyped() {
		featuredGrid();
		final TextView search = (TextView) shown().getView().findViewById(R.id.searchComponent);
		search.setText("blue bean");
		// IME_ACTION_SEARCH runs the search as the keyboard's search key would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHarness.waitFor("found merchant",
				() -> "[Blue Bean Coffee]".equals(rows((GridView) shown().getView().findViewById(R.id.gridView1), false).toString()));
		// The stored search text keeps the case and spacing as typed.
		assertEquals("blue bean", ApplicationContext.getInstance().getSearchText());
	}

	@Test
	public void emptyResultFallsBackFromLocalToOnlineToAll() {
		featuredGrid();
		final TextView search = (TextView) shown().getView().findViewById(R.id.searchComponent);
		final RadioButton online = (RadioButton) shown().getView().findViewById(R.id.online);
		// "sitewide" finds nothing local, so the screen switches to online and shows the online
		// merchant.
		search.setText("sitewide");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHarness.waitFor("online merchants", () -> online.isChecked()
				&& "[ShopNow Online]".equals(rows((GridView) shown().getView().findViewById(R.id.gridView1), false).toString()));

		// A word with no match anywhere runs through every choice and ends on the alert with
		// platinum checked.
		search.setText("no such deal");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHarness.waitFor("end of the chain", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Data Does Not Exist".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(true, ((RadioButton) shown().getView().findViewById(R.id.platinum)).isChecked());
	}
}
