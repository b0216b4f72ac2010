/*
 * Logs in through AppHarness and walks the home tab. It checks the slide show, whose slides open a
 * web page or a merchant search. It also checks the people tile: its image size and the grid it
 * opens. shown reads whichever fragment sits in realtabcontent, so each wait rechecks the current
 * tab after a tap.
 */
package com.application.viprewards.merchant;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.application.viprewards.AppHarness;
import com.application.viprewards.BaseActivity;
import com.application.viprewards.R;
import com.application.viprewards.data.Deal;
import com.applidium.shutterbug.FetchableImageView;
import com.daimajia.slider.library.SliderLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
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
	public void homeTabShowsSlidesAndTilesThatOpenDeals() throws Exception {
		// logIn returns the main screen for the given member.
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		AppHarness.waitFor("home tab", () -> shown(base) instanceof FirstActivity);
		final View home = shown(base).getView();
		final SliderLayout slider = (SliderLayout) home.findViewById(R.id.slider);
		AppHarness.waitFor("slides", () -> slider.getCurrentSlider() != null);
		// The first slide links to a web page, the second to a search for its word.
		slider.getCurrentSlider().getView().performClick();
		assertEquals("https://rewards.example/benefits", AppHarness.nextStarted(base).getDataString());
		// Moves the slider to the second slide before clicking it.
		slider.setCurrentPosition(1);
		slider.getCurrentSlider().getView().performClick();
		AppHarness.waitFor("searched merchants", () -> shown(base) instanceof MerchantGridView
				&& ((GridView) shown(base).getView().findViewById(R.id.gridView1)).getCount() > 0);
		final GridView grid = (GridView) shown(base).getView().findViewById(R.id.gridView1);
		// The search from the second slide lists this merchant first.
		assertEquals("Blue Bean Coffee", ((Deal) grid.getItemAtPosition(0)).getTitle());

		// Back returns to the home fragment; its view is awaited as well, since the fragment can
		// be found before its view exists.
		base.onBackPressed();
		AppHarness.waitFor("home again", () -> shown(base) instanceof FirstActivity && shown(base).getView() != null);
		// Each tile's image is made for its measured size.
		final FetchableImageView people = (FetchableImageView) shown(base).getView().findViewById(R.id.people);
		AppHarness.waitFor("tile image", () -> people.getDrawable() != null);
		// A zero width would mean the tile was never measured, and the width check below would
		// then prove nothing.
		assertTrue(people.getWidth() > 0);
		assertEquals(people.getWidth(), people.getDrawable().getIntrinsicWidth());
		people.performClick();
		AppHarness.waitFor("people's choice", () -> shown(base) instanceof MerchantGridView);
		// The header uses a right single quote, written as a Unicode escape.
		assertEquals("People\u2019s Choice", ((TextView) shown(base).getView().findViewById(R.id.grid_header)).getText().toString());
	}

	/**
	 * Fragment now in the tab content container, or null.
	 */
	private static Fragment shown(BaseActivity base) {
		return base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}
}
