/*
 * Opens the help page from the side menu and checks the URL it loads. It then goes through the
 * featured merchants to one merchant's locations list and opens the accessibility page of the
 * first row flagged accessible. The final check fetches that URL with URL.openStream, so the
 * page's server has to answer during the test, and the returned HTML must contain the expected
 * heading. webView() and click() reach into the views to find the page and to pick a grid item by
 * title.
 */
package com.application.viprewards;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.application.viprewards.beacon.WebViewFragment;
import com.application.viprewards.data.Deal;
import com.application.viprewards.merchant.MerchantGridView;
import com.application.viprewards.merchant.MerchantList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages: the help page from the side menu, and a merchant's accessibility page
 * from its locations list.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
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
	public void helpAndAccessibilityPages() throws Exception {
		final BaseActivity base = AppHarness.logIn("ann", "ann123");
		base.findViewById(R.id.title_bar_right_menu).performClick();
		BaseActivityTest.menuItem(base, "help").performClick();
		// The help entry starts WebViewActivity instead of swapping a fragment, so the started
		// intent is followed to build that activity.
		final WebViewActivity help = AppHarness.follow(shadowOf(base).getNextStartedActivity());
		// getLastLoadedUrl records the URL handed to loadUrl. It does not fetch the page.
		assertEquals("https://rewards.example/api_core/support-android.html", shadowOf(webView(help)).getLastLoadedUrl());

		base.findViewById(R.id.featured).performClick();
		AppHarness.waitFor("the featured merchants", () -> BaseActivityTest.content(base) instanceof MerchantGridView
				&& ((GridView) base.findViewById(R.id.gridView1)).getCount() > 0);
		click((GridView) base.findViewById(R.id.gridView1), "Blue Bean Coffee");
		AppHarness.waitFor("the merchant's locations", () -> BaseActivityTest.content(base) instanceof MerchantList
				&& ((ListView) base.findViewById(R.id.listview)).getCount() > 0);
		final ListView rows = base.findViewById(R.id.listview);
		int row = 0;
		// Finds the first row whose accessibility value is the string "true". The merchant's test
		// data must contain such a row.
		while (!"true".equals(((Deal) rows.getItemAtPosition(row)).getAccessibility())) {
			row++;
		}
		final String dealId = ((Deal) rows.getItemAtPosition(row)).getId();
		// The row view is built straight from the adapter, and a click on its access button is
		// expected to put a WebViewFragment in the content frame.
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.access).performClick();
		AppHarness.waitFor("the accessibility page", () -> BaseActivityTest.content(base) instanceof WebViewFragment);

		final Fragment page = BaseActivityTest.content(base);
		final String url = shadowOf((WebView) page.getView()).getLastLoadedUrl();
		// The URL must end with the type parameter followed by the deal id, spelled as the app
		// sends them, for example "&type=accessability&Deal_ID=" plus the id.
		assertTrue(url, url.endsWith("&type=accessability&Deal_ID=" + dealId));
		try (InputStream in = new URL(url).openStream()) {
			final String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<h3>Step-free entrance and large-print menu</h3>"));
		}
	}

	private static WebView webView(WebViewActivity page) {
		// The WebView is the first child of the activity's content frame.
		return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Clicks the first item whose Deal title equals title. A freshly built item view is passed,
	 * and the position is used as both position and id. Throws AssertionError when no item
	 * matches.
	 */
	private static void click(AdapterView<?> list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((Deal) list.getItemAtPosition(i)).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no " + title);
	}
}
