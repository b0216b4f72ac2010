package com.application.viprewards.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.application.viprewards.AppHarness;
import com.application.viprewards.ApplicationContext;
import com.application.viprewards.BaseActivity;
import com.application.viprewards.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A24, the pickers: country -> state -> city (countries.xml, states.xml, cities.xml) sets the
 * member's city and its coordinates, then opens the main screen. Nothing in the app starts
 * CountryListView; it is started here by an explicit intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {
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
		final CountryListView countries = AppHarness.follow(new Intent(RuntimeEnvironment.getApplication(), CountryListView.class));
		final Intent toStates = pick(countries, 2, "United States");
		assertEquals("1", toStates.getStringExtra("country_id"));
		final StateListView states = AppHarness.follow(toStates);
		final Intent toCities = pick(states, 4, "California");
		assertEquals("California", toCities.getStringExtra("state_name"));
		final CityListView cities = AppHarness.follow(toCities);
		rows(cities, 3);
		// The text filter: the tap lands on the filtered row
		((EditText) cities.findViewById(R.id.searchComponent)).setText("clar");
		assertEquals(BaseActivity.class.getName(), pick(cities, 1, "Santa Clarita").getComponent().getClassName());
		final ApplicationContext context = ApplicationContext.getInstance();
		assertEquals("Santa Clarita", context.getCurrentCityName());
		assertEquals("34.3917", context.getLatitude());
		assertEquals("-118.5426", context.getLongtitude());
	}

	@Test
	@Config(shadows = ShadowPlaceGeocoder.class)
	public void aStateWithoutCitiesIsTheCity() throws Exception {
		final Intent toStates = new Intent(RuntimeEnvironment.getApplication(), StateListView.class).putExtra("country_id", "1");
		final StateListView states = AppHarness.follow(toStates);
		assertEquals(BaseActivity.class.getName(), pick(states, 4, "Wyoming").getComponent().getClassName());
		assertEquals("Wyoming", PreferenceManager.getDefaultSharedPreferences(states).getString("currentCity", null));
		assertTrue(states.isFinishing());
		assertEquals("43.0", ApplicationContext.getInstance().getLatitude());
	}

	/**
	 * The device's geocoder, which Robolectric lacks: any place name lies at 43.0, -107.5.
	 */
	@Implements(Geocoder.class)
	public static class ShadowPlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			final Address place = new Address(Locale.US);
			place.setLatitude(43.0);
			place.setLongitude(-107.5);
			return Collections.singletonList(place);
		}
	}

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
		while (!name.equals(list.getAdapter().getItem(position))) {
			position++;
		}
		shadowOf(list).performItemClick(position);
		return AppHarness.nextStarted(screen);
	}
}
