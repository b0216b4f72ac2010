package com.application.viprewards.merchant;

import android.support.v4.app.Fragment;
import android.view.View;

import com.application.viprewards.AppHarness;
import com.application.viprewards.BaseActivity;
import com.application.viprewards.R;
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
	public void homeTabShowsSliderAndOpensATile() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		AppHarness.waitFor("home tab", () -> base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FirstActivity);
		final View home = base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
		final SliderLayout slider = (SliderLayout) home.findViewById(R.id.slider);
		AppHarness.waitFor("slides", () -> slider.getCurrentSlider() != null);
		final FetchableImageView featured = (FetchableImageView) home.findViewById(R.id.featured);
		AppHarness.waitFor("tile image", () -> featured.getDrawable() != null);
		featured.performClick();
		AppHarness.waitFor("grid", () -> base.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof MerchantGridView);
	}
}
