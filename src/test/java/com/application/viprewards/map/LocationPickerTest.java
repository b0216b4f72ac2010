/*
 * Drives the country, state and city pickers under Robolectric against the harness's server. It
 * checks which screen each tap starts, the extras that tap carries, and the city and coordinates
 * left in ApplicationContext. Each test gets a fresh AppHarness in setUp, which is stopped in
 * tearDown. The helper rows waits through AppHarness.waitFor until a list holds an exact row
 * count, and pick then scans the adapter for the named row and taps it. fetched instead polls a
 * condition without running the main looper, so a test can see the data arrive while the list is
 * still empty. ShadowPlaceGeocoder replaces Geocoder.getFromLocationName in the one test that
 * configures it.
 */
package com.application.viprewards.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.application.viprewards.AppHarness;
import com.application.viprewards.ApplicationContext;
import com.application.viprewards.BaseActivity;
import com.application.viprewards.R;
import com.application.viprewards.data.GeoCords;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pickers: country -> state -> city (countries.xml, states.xml, cities.xml) sets the
 * member's city and its coordinates, then opens the main screen. Nothing in the app starts
 * CountryListView; it is started here by an explicit intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {
	/**
	 * Harness made fresh for each test; its server's data object is also locked below to hold up a
	 * reply.
	 */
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
	public void countryStateAndCityPickTheMembersCity() throws Exception {
		// follow turns an intent into its running screen, and each pick below returns the next
		// intent to follow.
		final CountryListView countries = AppHarness.follow(new Intent(RuntimeEnvironment.getApplication(), CountryListView.class));
		// Two countries load, and the tap on United States must carry country_id "1" to the state
		// list.
		final Intent toStates = pick(countries, 2, "United States");
		assertEquals("1", toStates.getStringExtra("country_id"));
		final StateListView states = AppHarness.follow(toStates);
		// Four states load, and the chosen state's name travels on as state_name.
		final Intent toCities = pick(states, 4, "California");
		assertEquals("California", toCities.getStringExtra("state_name"));
		final CityListView cities = AppHarness.follow(toCities);
		// Waits for all three cities before filtering, so the filter narrows a full list.
		rows(cities, 3);
		// The text filter: the tap lands on the filtered row
		((EditText) cities.findViewById(R.id.searchComponent)).setText("clar");
		// After "clar" only one row remains, so pick finds Santa Clarita at position 0, and that
		// tap ends at BaseActivity.
		assertEquals(BaseActivity.class.getName(), pick(cities, 1, "Santa Clarita").getComponent().getClassName());
		final ApplicationContext context = ApplicationContext.getInstance();
		// The chosen city and its coordinates are kept as strings in the shared
		// ApplicationContext.
		assertEquals("Santa Clarita", context.getCurrentCityName());
		assertEquals("34.3917", context.getLatitude());
		assertEquals("-118.5426", context.getLongtitude());
	}

	@Test
	@Config(shadows = ShadowPlaceGeocoder.class)
	public void aStateWithoutCitiesIsTheCity() throws Exception {
		// Starts at the state list directly, with country 1 as the country list would pass it.
		final Intent toStates = new Intent(RuntimeEnvironment.getApplication(), StateListView.class).putExtra("country_id", "1");
		final StateListView states = AppHarness.follow(toStates);
		// Wyoming has no cities, so its tap goes straight to BaseActivity rather than to a city
		// list.
		assertEquals(BaseActivity.class.getName(), pick(states, 4, "Wyoming").getComponent().getClassName());
		// The state's name is saved as currentCity in the default preferences.
		assertEquals("Wyoming", PreferenceManager.getDefaultSharedPreferences(states).getString("currentCity", null));
		assertTrue(states.isFinishing());
		// The latitude comes from ShadowPlaceGeocoder, which answers 43.0 for every name.
		assertEquals("43.0", ApplicationContext.getInstance().getLatitude());
	}

	@Test
	public void theListsChangeOnTheMainThread() throws Exception {
		// countryHashList is static, so it is emptied first; otherwise rows left from an earlier
		// test would meet the wait at once.
		CountryListView.countryHashList.clear();
		final CountryListView countries = Robolectric.buildActivity(CountryListView.class).create().get();
		// The fetch runs in the background while the main looper is not run, so the adapter still
		// has no rows; rows then waits for the update to reach the list.
		fetched(() -> CountryListView.countryHashList.size() == 2);
		assertEquals(0, countRows(countries));
		rows(countries, 2);
		// The state and city screens are checked the same way: first the data, then the rows.
		final StateListView states = Robolectric.buildActivity(StateListView.class, toStates("1")).create().get();
		fetched(() -> states.stateList.size() == 4);
		assertEquals(0, countRows(states));
		rows(states, 4);
		final CityListView cities = Robolectric.buildActivity(CityListView.class, toCities("1")).create().get();
		// currentPage moves past 1 once the first page of cities has arrived.
		fetched(() -> cities.currentPage > 1);
		assertEquals(0, countRows(cities));
		rows(cities, 3);
	}

	@Test
	public void cityPagesStopAtAnEmptyStateOrWhenTheScreenCloses() throws Exception {
		// State 4 has no cities, so the first empty page leaves currentPage at 1.
		final CityListView none = Robolectric.buildActivity(CityListView.class, toCities("4")).create().get();
		// Gives the background fetch time to finish before the page is read.
		Thread.sleep(500);
		assertEquals(1, none.currentPage);
		final ActivityController<CityListView> closed;
		synchronized (h.server.data()) {
			// The server holds the first page until the screen is closed
			closed = Robolectric.buildActivity(CityListView.class, toCities("1")).setup();
			// The screen is paused, stopped and destroyed while the reply is still held, so the
			// reply arrives only after the screen has closed.
			closed.pause().stop().destroy();
		}
		Thread.sleep(500);
		// A closed screen must not go on to the next page.
		assertEquals(1, closed.get().currentPage);
	}

	@Test
	public void aStateWithoutACityCountLeavesNoDialog() throws Exception {
		final StateListView states = AppHarness.follow(toStates("1"));
		rows(states, 4);
		// Blanking KEY_CITY_COUNT on every state makes the tap hit a state with an empty city
		// count; the loading dialog must still close.
		for (HashMap<String, String> state : states.stateList) {
			state.put(StateListView.KEY_CITY_COUNT, "");
		}
		shadowOf((ListView) states.findViewById(R.id.prodlist)).performItemClick(0);
		// myPd_ring must stop showing; the wait fails if it stays up.
		AppHarness.waitFor("the dialog to close", () -> !states.myPd_ring.isShowing());
	}

	@Test
	public void noLocationProviderLeavesNoDialog() {
		final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, getLocation has no source to ask and must return false.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		final MyLocation location = new MyLocation(screen);
		assertFalse(location.getLocation(screen, new MyLocation.LocationResult() {
			@Override
			protected void gotCoOrdinates(GeoCords cords) {
			}
		}));
		// Runs pending main-thread work, so a dialog shown late would be up before isShowing is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(location.myPd_ring.isShowing());
	}

	/**
	 * Intent the country list would send for the given country id.
	 */
	private static Intent toStates(String country) {
		return new Intent(RuntimeEnvironment.getApplication(), StateListView.class).putExtra("country_id", country);
	}

	/**
	 * City list intent for a state of country 1.
	 */
	private static Intent toCities(String state) {
		return new Intent(RuntimeEnvironment.getApplication(), CityListView.class).putExtra("country_id", "1").putExtra("state_id", state);
	}

	/**
	 * Rows the adapter holds right now, read without waiting.
	 */
	private static int countRows(Activity screen) {
		return ((ListView) screen.findViewById(R.id.prodlist)).getAdapter().getCount();
	}

	/**
	 * Waits for the screen's background fetch without running the main looper.
	 */
	private static void fetched(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 30 seconds, and the final assert then reports the timeout as a failure.
		final long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Sleeps without idling the main looper, so queued UI updates stay queued.
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * The device's geocoder, which Robolectric lacks: any place name lies at 43.0, -107.5.
	 */
	@Implements(Geocoder.class)
	public static class ShadowPlaceGeocoder {
		/**
		 * Ignores name and maxResults and answers with one US address.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			final Address place = new Address(Locale.US);
			place.setLatitude(43.0);
			place.setLongitude(-107.5);
			return Collections.singletonList(place);
		}
	}

	/**
	 * Waits for exactly count rows, not at least that many, so the helper also checks the size; it
	 * returns the list to the caller.
	 */
	private static ListView rows(Activity screen, int count) {
		final ListView list = screen.findViewById(R.id.prodlist);
		AppHarness.waitFor(count + " rows", () -> list.getAdapter().getCount() == count);
		return list;
	}

	/**
	 * Taps the row of that name once the list has its rows; the screen that the tap starts.
	 */
	private static Intent pick(Activity screen, int count, String name) {
		final ListView list = rows(screen, count);
		int position = 0;
		// Items are compared to the name with equals, so each adapter item is expected to be the
		// row's name string.
		while (!name.equals(list.getAdapter().getItem(position))) {
			position++;
		}
		shadowOf(list).performItemClick(position);
		// Returns the intent that the tap started from this screen.
		return AppHarness.nextStarted(screen);
	}
}
