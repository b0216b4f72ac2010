package com.application.viprewards;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A24, the screens inside the main screen: StateDialog -> CityDialog (the states and cities of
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
		final HashMap<String, String> first = (HashMap<String, String>) list.getAdapter().getItem(0);
		assertEquals("Blue Bean Coffee", first.get("brandname"));
		shadowOf(list).performItemClick(0);
		AppHarness.waitFor("the deal", () -> content(base) instanceof ProductDetailActivity);
		final View detail = ((Fragment) content(base)).getView();
		AppHarness.waitFor("the deal's summary",
				() -> first.get("summary").equals(((TextView) detail.findViewById(R.id.title2)).getText().toString()));
	}

	private static void show(BaseActivity base, Fragment fragment) {
		base.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment).addToBackStack(null).commit();
		AppHarness.waitFor("the screen", () -> content(base) == fragment);
	}

	private static void pick(BaseActivity base, Class<?> screen, String name) {
		AppHarness.waitFor(screen.getSimpleName(), () -> screen.isInstance(content(base)));
		final ListView list = ((Fragment) content(base)).getView().findViewById(R.id.prodlist);
		AppHarness.waitFor(name, () -> position(list, name) >= 0);
		shadowOf(list).performItemClick(position(list, name));
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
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
