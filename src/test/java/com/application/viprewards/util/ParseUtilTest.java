package com.application.viprewards.util;

import com.application.viprewards.AppHarness;
import com.application.viprewards.TestVipRewardsApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

import appserver.Data;

import static org.junit.Assert.assertEquals;

/**
 * Once the main shell opens, the member's installation is saved at Parse and then the device
 * token goes to the app's server, with the member's name and key. Parse's own server can't be
 * reached here: the save fails (after Parse's retries) and the token, none without a push
 * service, is sent all the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ParseUtilTest.UnreachableParse.class)
public class ParseUtilTest {
	private AppHarness h;

	/**
	 * The app's Application, with Parse retrying its unreachable server at once instead of after
	 * growing pauses.
	 */
	public static class UnreachableParse extends TestVipRewardsApplication {
		@Override
		public void onCreate() {
			try {
				final Method delay = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
				delay.setAccessible(true);
				delay.invoke(null, 1L);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			super.onCreate();
		}
	}

	@Before
	public void setUp() throws Exception {
		h = new AppHarness();
	}

	@After
	public void tearDown() {
		h.stop();
	}

	@Test
	public void deviceTokenReachesTheServer() throws Exception {
		final Data.User ann = h.server.data().userByLogin("ann");
		ann.token = null;
		AppHarness.logIn("ann", "ann123");
		AppHarness.waitFor("the device token", () -> ann.token != null);
		assertEquals("", ann.token);
	}
}
