/*
 * Covers redeeming an offer from a favourite's detail screen for a member the harness marks as
 * paid. getOffer taps the redeem button, answers the barcode scanner's result intent when a code
 * is given, and feeds a location fix. The tests then check the coupon or Rx card screen and the
 * server's transaction list, counting transactions beforehand and comparing against that count.
 * Other tests place InstoreRedeemActivity or DecoderActivity in the tab frame directly; one holds
 * the server on a latch to show that the screen appears before the reply.
 */
package com.application.viprewards;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.application.viprewards.qrcode.DecoderActivity;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import appserver.Data;

import static com.application.viprewards.ProductDetailActivityTest.favourites;
import static com.application.viprewards.ProductDetailActivityTest.open;
import static com.application.viprewards.ProductDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstoreRedeemActivityTest {
	private AppHarness h;
	private BaseActivity base;

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
		// h.paid runs before logIn, so the session begins with the member already in that state.
		h.paid("ann");
		base = AppHarness.logIn("ann", "ann123");
	}

	@After
	public void tearDown() {
		h.stop();
	}

	/** Taps "Get Offer" on the deal's detail, scans the code if it asks for one, and gives the fix. */
	private void getOffer(String dealId, String scanned) {
		open(base, favourites(base), dealId).getView().findViewById(R.id.redeemButton).performClick();
		if (scanned != null) {
			// The redeem button starts the scanner for a result. The reply is handed back through
			// the shadow as though the scan had returned this text.
			final ShadowActivity.IntentForResult scan = shadowOf(base).getNextStartedActivityForResult();
			assertEquals(Intents.Scan.ACTION, scan.intent.getAction());
			shadowOf(base).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, scanned));
		}
		// Every call gives the location fix last, after any scan result.
		AppHarness.fix(base, 36.748, -119.772);
	}

	private List<Data.Transaction> transactions() {
		return h.server.data().transactions;
	}

	@Test
	public void aScannedOfferIsRedeemedAndShownAsCoupon() {
		// The count taken first lets the test pick out just the new transaction.
		final int before = transactions().size();
		getOffer("104", "BLUEBEAN-104");
		final InstoreRedeemActivity coupon = AppHarness.shown(base, InstoreRedeemActivity.class);
		// An empty limit field means the coupon's details have not arrived yet.
		AppHarness.waitFor("the coupon", () -> !text(coupon, R.id.limitPerUser).isEmpty());
		assertEquals("Blue Bean Coffee", text(coupon, R.id.brandName));
		assertEquals(before + 1, transactions().size());
		// The new transaction is appended, so it sits at index before.
		final Data.Transaction t = transactions().get(before);
		assertEquals(104, t.deal);
		assertEquals(4069, t.product);
		assertEquals("BLUEBEAN-104", t.qrcode);
	}

	@Test
	public void aWrongCodeIsNotRedeemed() {
		final int before = transactions().size();
		getOffer("104", "SOMETHING-ELSE");
		assertEquals("Unable to process redeem", AppHarness.alert());
		assertEquals(before, transactions().size());
	}

	@Test
	public void aScannedCodeIsSentAsScanned() {
		// The deal's code is changed to contain a space and a slash, so the test shows the scanned
		// text reaches the server unaltered; deal 114 gets the same treatment below.
		h.server.data().deal(104).qrcode = "BLUE BEAN/104";
		final int before = transactions().size();
		getOffer("104", "BLUE BEAN/104");
		AppHarness.waitFor("the redemption", () -> transactions().size() == before + 1);
		assertEquals("BLUE BEAN/104", transactions().get(before).qrcode);
		h.server.data().deal(114).qrcode = "RX CARD/114";
		getOffer("114", "RX CARD/114");
		AppHarness.waitFor("the Rx redemption", () -> transactions().size() == before + 2);
		assertEquals("RX CARD/114", transactions().get(before + 1).qrcode);
	}

	@Test
	public void anAccessibleFeatureShowsWhileTheServerIsSlow() throws Exception {
		// Built directly with accessibility on and deal 105, rather than reached through a scan.
		final InstoreRedeemActivity feature = new InstoreRedeemActivity();
		feature.setAccessibility(true);
		feature.setDealId("105");
		// The latch holds the server's replies until countDown, so the screen must appear while
		// its request is still waiting.
		final CountDownLatch server = ProductDetailActivityTest.holdServer(h);
		base.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, feature).addToBackStack(null).commit();
		AppHarness.shown(base, InstoreRedeemActivity.class);
		// A count still at 1 shows the latch was not released before the screen showed.
		assertEquals("the screen waited for the server", 1, server.getCount());
		server.countDown();
		AppHarness.waitFor("the feature", () -> "Blue Bean Coffee".equals(text(feature, R.id.brandName)));
	}

	@Test
	public void anRxOfferShowsTheMembersCard() {
		// Deal 114 takes no scan, so null skips the scanner step.
		getOffer("114", null);
		final RxActivity card = AppHarness.shown(base, RxActivity.class);
		AppHarness.waitFor("the card", () -> !text(card, R.id.membId).isEmpty());
		assertEquals("VIP000123456", text(card, R.id.membId));
		assertEquals("610014", text(card, R.id.binId));
		assertEquals("RX100", text(card, R.id.group));
		assertEquals("Rx Card", ApplicationContext.getInstance().getTitle());
	}

	@Test
	public void theScannerScreenShowsTheCodeAndCancelGoesBack() {
		final DecoderActivity scanner = new DecoderActivity();
		base.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, scanner).addToBackStack(null).commit();
		AppHarness.shown(base, DecoderActivity.class);
		// Calling the decode callback directly puts the code on the cancel button; the second
		// argument is null.
		scanner.onQRCodeRead("BLUEBEAN-104", null);
		final android.widget.Button cancel = scanner.getView().findViewById(R.id.cancel);
		assertEquals("BLUEBEAN-104", cancel.getText().toString());
		final int depth = base.getSupportFragmentManager().getBackStackEntryCount();
		cancel.performClick();
		// Cancel must pop at least one back stack entry.
		assertTrue(base.getSupportFragmentManager().getBackStackEntryCount() < depth);
	}
}
