/*
 * Covers how a location fix or an SDK beacon sighting reaches the user. Each test logs in or opens
 * BeaconResponseActivity directly, feeds in the fix or scan, and waits for the server's answer to
 * appear as an AlertDialog pop-up, a notification or a new content fragment. Time is driven by
 * hand on the shadow clock: setUp zeroes BeaconUtils.lastMessageTime and moves 16 s ahead, and
 * each fix() moves 5 s more. That keeps the service's fix spacing and the app's 15 s quiet time
 * between messages under the test's control. locationService() finds the service BaseActivity
 * started by draining the application's started-service record.
 */
package com.application.viprewards.beacon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.almefen.bluloc.sdk.SdkHarness;
import com.application.viprewards.AppHarness;
import com.application.viprewards.ApplicationContext;
import com.application.viprewards.BaseActivity;
import com.application.viprewards.LoginActivity;
import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.map.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A location fix (LocationService) or an SDK beacon action
 * (BlulocBroadCastReceiver) asks beacon_message.asp, whose answer pops up on the fragment on
 * screen, or, with the app in the background, becomes a notification that opens
 * BeaconResponseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconFlowTest {
	// Near the campaigns of the app's fixed "location beacon" (stubs/server/appserver/data.json)
	private static final double[] SANTA_CLARITA = {34.4121, -118.5035}, FRESNO = {36.748, -119.772};

	private final Application app = RuntimeEnvironment.getApplication();
	private AppHarness h;

	@Before
	public void setUp() throws Exception {
		// The last message time that an earlier test of this JVM left
		setStatic(BeaconUtils.class, "lastMessageTime", 0L);
		// Moving 16 s ahead puts the clock past the 15 s quiet time the tests count against.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
		// Location permissions are granted before the harness starts, so the app and its services
		// can begin with them in place.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		h = new AppHarness();
	}

	@After
	public void tearDown() {
		h.stop();
	}

	@Test
	public void locationFixInTheForegroundPopsUpOnTheCurrentFragment() throws Exception {
		final ActivityController<BaseActivity> shell = logIn();
		final BaseActivity base = shell.get();
		final LocationService service = locationService();
		// The Santa Clarita fix is expected to produce the "Blue Bean Coffee nearby" pop-up with
		// the free espresso message.
		fix(service, SANTA_CLARITA);
		final AlertDialog popup = waitForPopup("Blue Bean Coffee nearby");
		assertEquals("Free espresso shot", shadowOf(popup).getMessage());
		// The positive button replaces the content with BeaconMain.
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor("the beacon message", () -> content(base) instanceof BeaconMain);
		// A rotation: the system recreates the screen and its fragments
		shell.recreate();
		// After recreate, shell.get() returns the new activity instance, which must show
		// BeaconMain again.
		AppHarness.waitFor("the recreated screen", () -> content(shell.get()) instanceof BeaconMain);
	}

	@Test
	public void gpsTurnedOnInTheSettingsStartsTheLocationService() throws Exception {
		final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the Signage response asks for the GPS settings first.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		final BeaconMessageModel signage = new BeaconMessageModel();
		signage.setAction("Signage");
		// A Signage message with an empty BeaconDetail opens the response screen directly, without
		// the rest of the app.
		final BeaconResponseActivity response = AppHarness.follow(new Intent(app, BeaconResponseActivity.class)
				.putExtra("message", signage).putExtra("detail", new BeaconDetail()));
		waitForPopup("GPS Settings").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Intent settings = shadowOf(response).getNextStartedActivityForResult().intent;
		// GPS is turned on before the result is delivered, so the response screen finds it enabled
		// when handling the return.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The settings screen always returns "cancelled"
		shadowOf(response).receiveResult(settings, Activity.RESULT_CANCELED, null);
		// This call asserts that LocationService was started after the return. Its returned
		// service is not needed here.
		locationService();
		AppHarness.waitFor("the signage page", () -> content(response) instanceof WebViewFragment);
	}

	@Test
	@Config(shadows = RecordingGeocoder.class)
	public void theCityOfAFixIsLookedUpOffTheMainThread() {
		// Built on its own, because only the city lookup of a fix is under test.
		final LocationService service = Robolectric.buildService(LocationService.class).create().get();
		fix(service, FRESNO);
		AppHarness.waitFor("the city", () -> "Fresno".equals(ApplicationContext.getInstance().getCurrentCityName()));
		// The geocoder must have been called on a thread other than the main looper's.
		assertNotSame(Looper.getMainLooper().getThread(), RecordingGeocoder.thread);
	}

	/**
	 * The device's geocoder, which Robolectric lacks: every place is in Fresno. It keeps the thread
	 * that asked.
	 */
	@Implements(Geocoder.class)
	public static class RecordingGeocoder {
		/**
		 * Written on the thread that calls the geocoder and read by the test thread, so it is
		 * volatile.
		 */
		static volatile Thread thread;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			thread = Thread.currentThread();
			final Address place = new Address(Locale.US);
			place.setLocality("Fresno");
			return Collections.singletonList(place);
		}
	}

	@Test
	public void locationFixInTheBackgroundNotifiesAndOpensTheBeaconResponse() throws Exception {
		// Pausing and stopping the shell puts the app in the background, so the answer to the fix
		// becomes a notification.
		logIn().pause().stop();
		fix(locationService(), FRESNO);
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 10 carries the beacon message. Its content intent is unwrapped to the
		// saved Intent and followed.
		assertEquals("Message from beacon", shadowOf(shadowOf(manager).getNotification(10)).getContentTitle());
		final Intent open = shadowOf(shadowOf(manager).getNotification(10).contentIntent).getSavedIntent();
		final BeaconResponseActivity response = AppHarness.follow(open);
		AppHarness.waitFor("the signage page", () -> content(response) instanceof WebViewFragment);
	}

	@Test
	public void sdkBeaconActionReachesTheBeaconFlow() throws Exception {
		final SdkServer sdk = SdkServer.start();
		try {
			// Bluetooth permissions, the LE system feature and an enabled adapter are all set up
			// before login so that the SDK can scan.
			shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
			final BluetoothManager bluetooth = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
			shadowOf(bluetooth.getAdapter()).setEnabled(true);
			// The member's fix as the welcome screen stores it, and the Settings beacon toggle on
			final ApplicationContext context = ApplicationContext.getInstance();
			// The member's latitude and longitude are stored before login.
			context.setLatitude("48.13705", app);
			context.setLongtitude("11.57505", app);
			final BaseActivity base = logIn().get();
			// Beacon is turned on after login. The wait below then needs at least one registered
			// scan callback.
			context.setBeacon(true);
			final BluetoothLeScanner scanner = bluetooth.getAdapter().getBluetoothLeScanner();
			AppHarness.waitFor("the SDK's scan", () -> !shadowOf(scanner).getScanCallbacks().isEmpty());
			// The host has no accelerometer
			VipRewardsApplication.getBlulocApi().setMotionDetectionEnabled(false);
			// A scan result built from SdkHarness.iBeacon(1, 1), with -65 as its signal strength,
			// from a fixed device address.
			final ScanResult entrance = new ScanResult(bluetooth.getAdapter().getRemoteDevice("00:11:22:33:01:01"),
					ScanRecord.parseFromBytes(SdkHarness.iBeacon(1, 1)), -65, System.nanoTime());
			final long end = System.currentTimeMillis() + 30000;
			// Each round feeds the same result to every callback and runs the main looper for one
			// scanning period. The loop ends when the pop-up appears or after 30 s of real time.
			// The sleep gives the SDK's own threads time to run.
			while (popup("Blue Bean Coffee") == null && System.currentTimeMillis() < end) {
				for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
					callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, entrance);
				}
				shadowOf(Looper.getMainLooper()).idleFor(VipRewardsApplication.getBlulocApi().getScanningPeriod(), TimeUnit.MILLISECONDS);
				Thread.sleep(50);
			}
			final AlertDialog popup = waitForPopup("Blue Bean Coffee");
			assertEquals("Free pastry with any coffee today", shadowOf(popup).getMessage());
			popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHarness.waitFor("the beacon message", () -> content(base) instanceof BeaconMain);
		} finally {
			sdk.stop();
		}
	}

	@Test
	public void oneMessagePerFifteenSeconds() throws Exception {
		// With the server's cooldown at 0, the app's own 15 s limit is the only thing holding back
		// a message.
		h.server.data().beaconCooldownSeconds = 0;
		logIn();
		final LocationService service = locationService();
		fix(service, SANTA_CLARITA);
		waitForPopup("Blue Bean Coffee nearby");
		// This second fix comes 5 s after the shown message, inside the 15 s quiet time.
		fix(service, FRESNO);
		// The server answered both fixes; the app dropped the second
		assertEquals(2, h.server.data().beaconHits.size());
		assertNull(popup("Blue Bean Coffee"));
		// The 10 s here plus the 5 s inside fix() put the third fix 20 s after the shown message,
		// so its answer is shown.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		fix(service, FRESNO);
		waitForPopup("Blue Bean Coffee");
	}

	@Test
	public void actionsOtherThanTheFourAreIgnored() throws Exception {
		h.server.data().beaconCooldownSeconds = 0;
		logIn();
		final LocationService service = locationService();
		for (String action : new String[] {"Take No Action - Ignore", "show message"}) {
			// The test rewrites this campaign's action before each fix. The Santa Clarita fix must
			// reach this campaign.
			h.server.data().campaigns.get(4).action = action;
			fix(service, SANTA_CLARITA);
			assertNull(action, popup("Blue Bean Coffee nearby"));
		}
		// An ignored action does not start the 15 s quiet time
		h.server.data().campaigns.get(4).action = "Show Message";
		// The exact spelling "Show Message" is shown, while the lower-case "show message" above
		// was ignored.
		fix(service, SANTA_CLARITA);
		waitForPopup("Blue Bean Coffee nearby");
	}

	/**
	 * ann (Local_Notification on) logs in on the login screen, which then leaves the foreground.
	 */
	private static ActivityController<BaseActivity> logIn() throws Exception {
		// Fills in and submits the login form, then builds BaseActivity from the intent the login
		// screen started. Waits until the content frame holds a fragment.
		final ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.Ledituname)).setText("ann");
		((EditText) login.get().findViewById(R.id.Leditpw)).setText("ann123");
		login.get().findViewById(R.id.login).performClick();
		final Intent next = AppHarness.nextStarted(login.get());
		// The login screen is paused and stopped, as when the next screen covers it.
		login.pause().stop();
		final ActivityController<BaseActivity> base = Robolectric.buildActivity(BaseActivity.class, next).setup();
		AppHarness.waitFor("the home tab", () -> content(base.get()) != null);
		return base;
	}

	/**
	 * The LocationService that BaseActivity started.
	 */
	private LocationService locationService() {
		Intent started;
		// Consumes started services in order until LocationService is found. Any entries before it
		// are removed from the record, and an AssertionError follows if none matches.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (LocationService.class.getName().equals(started.getComponent().getClassName())) {
				// Built with the started intent, with onStartCommand run once.
				return Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
			}
		}
		throw new AssertionError("LocationService was not started");
	}

	/**
	 * A GPS fix, 5 s after the one before (the service asks for one every 4 s at most).
	 */
	private static void fix(LocationService service, double[] where) {
		// Each fix moves the clock 5 s, past the service's 4 s minimum spacing between fixes.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		final Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(where[0]);
		location.setLongitude(where[1]);
		location.setTime(System.currentTimeMillis());
		// Both the wall-clock time and the elapsed time come from the advanced shadow clock, so
		// the fix reads as fresh.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(service.locationManager).simulateLocation(location);
		// Runs the main-thread work the fix posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first showing AlertDialog whose title equals title exactly, or null if none
	 * does.
	 */
	private static AlertDialog popup(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& title.equals(String.valueOf(((ShadowAlertDialog) shadowOf(dialog)).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static AlertDialog waitForPopup(String title) {
		// Polls until the pop-up shows, then looks it up again to return it.
		AppHarness.waitFor("the pop-up " + title, () -> popup(title) != null);
		return popup(title);
	}

	private static Object content(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/**
	 * Sets a static field by reflection, whatever its access modifier.
	 */
	private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		final Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
