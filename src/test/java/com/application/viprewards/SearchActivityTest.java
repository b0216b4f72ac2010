/*
 * Drives the change-of-location screen reached from the deals tab's title bar. Each test logs in
 * as ann, switches to the second tab and opens SearchActivity through the back icon, then works
 * the screen's city field, its choose button or its GPS button. The fragment on screen is looked
 * up again through shown() whenever it is needed. Results are checked in two places: on the intent
 * the screen starts, which carries tabId "1", and in the ApplicationContext singleton, which holds
 * the chosen city and coordinates.
 */
package com.application.viprewards;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private AppHarness h;
	/**
	 * The logged-in shell activity. Its realtabcontent frame holds whichever screen fragment is
	 * showing.
	 */
	private BaseActivity base;

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
		// The harness logs in, and getChildAt(1) then picks the second tab. HomeActivity must be
		// showing before the title-bar icon can lead on to the search screen.
		base = AppHarness.logIn("ann", "ann123");
		((TabWidget) base.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		AppHarness.waitFor("deals tab", () -> shown() instanceof HomeActivity);
		// The deals tab's title-bar icon (the bullseye) opens the change of location.
		VipRewardsApplication.getBackIV().performClick();
		AppHarness.waitFor("change location", () -> shown() instanceof SearchActivity);
	}

	@After
	public void tearDown() {
		h.stop();
	}

	/**
	 * Read fresh on every call rather than cached, because the content frame swaps its fragment as
	 * the test navigates.
	 */
	private Fragment shown() {
		return base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	@Test
	public void chosenCityBecomesTheLocationOfTheDeals() throws Exception {
		final AutoCompleteTextView city = (AutoCompleteTextView) shown().getView().findViewById(R.id.searchComponent);
		city.setText("Santa");
		// Suggestions arrive some time after the text is set, so the test waits for at least one
		// before opening the list.
		AppHarness.waitFor("suggestions", () -> city.getAdapter().getCount() > 0);
		// The host window has no input focus here, so the drop-down is opened as focus would.
		city.showDropDown();
		AppHarness.waitFor("drop-down", () -> city.isPopupShowing());
		// Row 0 is expected to be the Santa Clarita suggestion, which performCompletion copies
		// into the field as "Santa Clarita, CA".
		city.setListSelection(0);
		AppHarness.waitFor("selection", () -> city.getListSelection() == 0);
		city.performCompletion();
		assertEquals("Santa Clarita, CA", city.getText().toString());
		shown().getView().findViewById(R.id.chooseLocation).performClick();
		// The choose button is expected to start the shell again with tabId "1", the deals tab,
		// after storing the chosen city in ApplicationContext.
		final Intent next = AppHarness.nextStarted(base);
		assertEquals("1", next.getStringExtra("tabId"));
		final ApplicationContext context = ApplicationContext.getInstance();
		assertEquals("Santa Clarita, CA", context.getCurrentCityName());
		// The latitude is kept as a string. With the 0.05 tolerance, any value from 34.34 to 34.44
		// passes.
		assertEquals(34.39, Double.parseDouble(context.getLatitude()), 0.05);
		// Following the started intent must land on the deals tab again.
		final BaseActivity again = AppHarness.follow(next);
		AppHarness.waitFor("deals tab", () -> again.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof HomeActivity);
	}

	@Test
	public void suggestionsStayReadableWhenNothingMoreMatches() {
		final AutoCompleteTextView city = (AutoCompleteTextView) shown().getView().findViewById(R.id.searchComponent);
		city.setText("Santa");
		AppHarness.waitFor("suggestions", () -> city.getAdapter().getCount() > 0);
		// A one-element array, so that the filter's completion lambda can set the flag that the
		// wait below polls.
		final boolean[] filtered = new boolean[1];
		((Filterable) city.getAdapter()).getFilter().filter("Santaqq", count -> filtered[0] = true);
		AppHarness.waitFor("no match", () -> filtered[0]);
		// After the pass with no match, row 0 must still show the suggestion from the "Santa"
		// search rather than fail or come out blank.
		final View row = ((ListAdapter) city.getAdapter()).getView(0, null, null);
		assertEquals("Santa Clarita, CA", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void nothingChosenAsksForAnotherCity() {
		// With no city chosen, the choose button keeps this screen and fills infoText. The wait
		// allows that text to arrive later.
		shown().getView().findViewById(R.id.chooseLocation).performClick();
		final TextView info = (TextView) shown().getView().findViewById(R.id.infoText);
		AppHarness.waitFor("a hint", () -> info.getText().length() > 0);
		assertEquals("Sorry, there are no deals in that area. Please select a different city.", info.getText().toString());
	}

	@Test
	public void gpsButtonTakesAFixOrAsksForGps() {
		final LocationManager manager = (LocationManager) base.getSystemService(Context.LOCATION_SERVICE);
		// First half: with GPS off, the button must show the enable-GPS alert rather than wait for
		// a fix.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shown().getView().findViewById(R.id.gpsbutton).performClick();
		AppHarness.waitFor("settings alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Please enable GPS location find deals near you.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Second half: with GPS on, the button waits for a fix. simulateLocation delivers one,
		// stamped with the current time.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shown().getView().findViewById(R.id.gpsbutton).performClick();
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.7128);
		fix.setLongitude(-74.006);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		final Intent next = AppHarness.nextStarted(base);
		assertEquals("1", next.getStringExtra("tabId"));
		// The latitude is stored as the exact string of the fix, "40.7128".
		assertEquals("40.7128", ApplicationContext.getInstance().getLatitude());
		// isLocation is expected to be true once a GPS fix has set the location.
		assertEquals(true, ApplicationContext.getInstance().isLocation());
	}
}
