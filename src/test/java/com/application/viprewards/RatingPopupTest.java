/*
 * Checks the rating popup opened from a deal's star, and the standalone redeem and upgrade popups,
 * with the member set to paid before logging in. popup() returns the content of the most recent
 * PopupWindow the application shows, so each lookup follows whichever popup opened last.
 */
package com.application.viprewards;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import appserver.Data;

import static com.application.viprewards.ProductDetailActivityTest.favourites;
import static com.application.viprewards.ProductDetailActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingPopupTest {
	private AppHarness h;
	private BaseActivity base;

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
		h.paid("ann");
		base = AppHarness.logIn("ann", "ann123");
	}

	@After
	public void tearDown() {
		h.stop();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void aRatingIsSentThenItsTransaction() {
		final View star = open(base, favourites(base), "110").getView().findViewById(R.id.star);
		final List<Data.Transaction> transactions = h.server.data().transactions;
		// Counted first, so the transaction the rating adds is found at index before, the end of
		// the list.
		final int before = transactions.size();
		star.performClick();
		popup().findViewById(R.id.four).performClick();
		((EditText) popup().findViewById(R.id.comments)).setText("Nice pastry");
		popup().findViewById(R.id.submitButton).performClick();
		assertEquals("Successfully submitted the rating.", AppHarness.alert());
		// The newest rating is the last one stored.
		final Data.Rating rating = h.server.data().ratings.get(h.server.data().ratings.size() - 1);
		assertEquals(110, rating.deal);
		assertEquals(4, rating.stars);
		assertEquals("Nice pastry", rating.comments);
		assertEquals(before + 1, transactions.size());
		assertEquals("Rated a Merchant", transactions.get(before).description);
		assertEquals(4063, transactions.get(before).product);
		// Once rated, the star drops its listener so the deal cannot be rated again, and the popup
		// is closed.
		AppHarness.waitFor("the marked star", () -> !star.hasOnClickListeners());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void aDealRatedBeforeOpensNoRating() {
		// Deal 102 already has a rating, so its star opens nothing.
		assertFalse(open(base, favourites(base), "102").getView().findViewById(R.id.star).hasOnClickListeners());
	}

	@Test
	public void theRedeemAndUpgradePopupsShowPointsAndOpenTheUpgradePage() {
		final RedeemPopup redeem = new RedeemPopup(base);
		redeem.setPoints("10");
		redeem.setAmountSaved("$2.00");
		redeem.show();
		assertEquals("10", ((TextView) popup().findViewById(R.id.points)).getText().toString());
		assertEquals("and Saved", ((TextView) popup().findViewById(R.id.savedText)).getText().toString());
		// The redeem popup is closed first, so the lookups after the next show find the upgrade
		// popup as the latest.
		popup().findViewById(R.id.close).performClick();
		new UpgradePopup(base).show();
		popup().findViewById(R.id.upgradeButton).performClick();
		final String url = shadowOf(base).getNextStartedActivity().getStringExtra("url");
		// The link must ask for the upgrade and end with the member's user name.
		assertTrue(url, url.contains("Upgrade=Yes") && url.endsWith("&username=ann"));
	}
}
