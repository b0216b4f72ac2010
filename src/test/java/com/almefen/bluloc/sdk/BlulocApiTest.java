/*
 * Drives the SDK end to end under Robolectric: each test starts a local SdkServer and then the SDK
 * through SdkHarness, acts through the api as an app would, and then waits on the messages and
 * statuses the harness collects or on what the server recorded. Teardown stops the SDK before the
 * server. Tests that need other venue data stop the server and start another on SdkServer.PORT
 * with a different JSON file. They also clear the collected messages, so an earlier message cannot
 * satisfy a later wait.
 */
package com.almefen.bluloc.sdk;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;

import com.almefen.bluloc.sdk.gateway.Message;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.model.FECustomAnalyticsType;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.model.FEScanResult;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.connection.BlulocJSONParser;
import com.almefen.bluloc.sdk.services.positioning.outdoor.UpdateLocation;
import com.almefen.bluloc.sdk.services.tasks.LoadAllDataTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's work through BlulocApi as an app calls it, against sdkserver.SdkServer.
 */
@RunWith(RobolectricTestRunner.class)
public class BlulocApiTest {
    /**
     * Configured in the field initializer, so the harness is set before setUp starts the SDK.
     */
    private final SdkHarness sdk = new SdkHarness().useLocalServer();
    private SdkServer server;
    private BlulocApi api;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        api = sdk.start();
    }

    @After
    public void tearDown() {
        sdk.stop();
        server.stop();
    }

    /**
     * Polls until the server has recorded an event of the type, then looks it up again, because
     * the wait condition yields only a boolean.
     */
    private JsonObject waitForAnalytics(final String type) {
        sdk.waitFor("analytics " + type, () -> analytics(type) != null);
        return analytics(type);
    }

    /**
     * Linear search over every event the server recorded; the first match wins, so a repeated type
     * gives the earliest event.
     */
    private JsonObject analytics(String type) {
        for (JsonObject event : server.getAnalytics()) {
            if (event.get("type").getAsString().equals(type)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Returns the intent the app passed to startService for the class, or null; Robolectric
     * records started services instead of running them, so tests build such a service themselves.
     */
    private Intent startedService(Class<?> service) {
        for (Intent started : shadowOf(sdk.app).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void credentialsRegisterTheDeviceUser() {
        // The padded sphere name checks trimming: the getter below returns it without the spaces.
        api.setSphereNameAndAppKey(" " + SdkHarness.SPHERE + " ", SdkHarness.APP_KEY);
        sdk.waitFor(SdkStatus.Setup);
        assertEquals(SdkHarness.SPHERE, api.getSphereName());
        assertEquals(SdkHarness.APP_KEY, api.getAppKey());
        assertEquals(SdkHarness.SERVER, api.getServer());

        // Registration follows the scan start; the token sent with INFO_REGISTERED_NEW_USER must
        // equal the stored one, which is also found under the server, sphere and key it was made
        // for.
        api.startScan();
        Message registered = sdk.waitFor(ResponseCode.INFO_REGISTERED_NEW_USER);
        sdk.waitFor(SdkStatus.LoggedIn);
        assertEquals(api.getUserToken(), registered.getData());
        assertEquals(api.getUserToken(), api.getUserToken(SdkHarness.SERVER, SdkHarness.SPHERE, SdkHarness.APP_KEY));
    }

    @Test
    public void scanTellsStatusActionsAndLocation() {
        sdk.scan();
        // Three rounds of the same three advertisements, each followed by 5000 ms of idle time so
        // that scan periods pass; the status then holds three fingerprints, one for each
        // advertised device.
        for (int i = 0; i < 3; i++) {
            sdk.advertise(1, 1, -65);
            sdk.advertise(1, 2, -70);
            sdk.advertise(1, 3, -75);
            sdk.idleFor(5000);
        }
        FEScanResult status = (FEScanResult) sdk.waitFor(ResponseCode.INFO_NEW_OVERALL_STATUS).getData();
        assertEquals(3, status.getCurrentFingerprints().size());
        List<FEDeviceAction> actions = (List<FEDeviceAction>) sdk.waitFor(ResponseCode.INFO_ACTIONS_RECEIVED).getData();
        assertEquals("Welcome", actions.get(0).getName());
        FELocation location = (FELocation) sdk.waitFor(ResponseCode.INFO_LOCATION_UPDATE).getData();
        assertTrue(location.isIndoorLocation());
        assertEquals(48.137, location.getLatitude(), 0.001);
        assertTrue(api.isScanning());

        api.stopScan();
        // Stopping may finish after stopScan returns, so the test polls isScanning instead of
        // asserting at once.
        sdk.waitFor("scan stopped", () -> !api.isScanning());
    }

    @Test
    public void updateDataReloadsOnlyWhatChanged() throws Exception {
        sdk.scan();
        server.stop();
        // The same port lets the running SDK reach the new server; clearing the messages stops the
        // first download's success from satisfying the wait below.
        server = SdkServer.start(SdkServer.PORT, new File("src/test/resources/sdkserver/venue-changed.json"));
        sdk.messages.clear();

        api.updateData();
        sdk.waitFor(ResponseCode.INFO_DOWNLOAD_SUCCESSFULL);
        Map<String, FEBluloc> blulocs = ServiceHelper.getDataService().loadModels(FEBluloc.class);
        // Sorted through a TreeSet so the string does not depend on the map's order.
        assertEquals("[bl_bluloc_bluloc/1, bl_bluloc_bluloc/3, bl_bluloc_bluloc/4]", new TreeSet<>(blulocs.keySet()).toString());
        // Unchanged since the last load, so not asked for again
        assertEquals("Back shelf", blulocs.get("bl_bluloc_bluloc/3").getName());
    }

    @Test
    public void aDownloadRunAgainForgetsTheFailuresOfItsFirstRun() throws Exception {
        sdk.scan();
        server.stop();
        // Built directly rather than queued, so the test decides when it runs and can run the same
        // instance twice.
        LoadAllDataTask download = new LoadAllDataTask(api.gateway);
        sdk.messages.clear();
        download.run(ServiceHelper.getTaskWorkerService());
        // The server is down, so the failure message carries the connection error.
        assertEquals("Download of data failed: Connection refused", sdk.waitFor(ResponseCode.FAILURE_DOWNLOAD).getMessage());

        // Run again as the queue runs a task, now that the server answers
        server = SdkServer.start();
        sdk.messages.clear();
        // reset clears what the failed run left behind; the final check proves the second run
        // sends no FAILURE_DOWNLOAD of its own.
        download.reset();
        download.run(ServiceHelper.getTaskWorkerService());
        sdk.waitFor(ResponseCode.INFO_DOWNLOAD_SUCCESSFULL);
        assertNull(sdk.find(ResponseCode.FAILURE_DOWNLOAD));
    }

    /**
     * The venue of venue-lift.json: blulocs 1/23 and 12/3, equally strong, and a lift between them.
     */
    private FELocation locateInTheLiftVenue(boolean pathSnapping) throws Exception {
        // The lift venue is served before scanning starts, so the scan loads its data; snapping is
        // chosen by the caller and distance limiting is switched off.
        server.stop();
        server = SdkServer.start(SdkServer.PORT, new File("src/test/resources/sdkserver/venue-lift.json"));
        sdk.scan();
        api.setPathSnappingEnabled(pathSnapping);
        api.setLimitToDistanceEnabled(false);
        sdk.advertise(1, 23, -70);
        sdk.advertise(12, 3, -70);
        sdk.waitFor(ResponseCode.INFO_LOCATION_UPDATE);
        // Positioning takes the advertisements up at most once a second, the first time with only
        // the first bluloc's
        Thread.sleep(1100);
        // Cleared after the pause, so only an update from the second round can satisfy the wait
        // below.
        sdk.messages.clear();
        sdk.advertise(1, 23, -70);
        sdk.advertise(12, 3, -70);
        // Idling one scan period lets positioning take up both advertisements of this round.
        sdk.idleFor(api.getScanningPeriod());
        return (FELocation) sdk.waitFor(ResponseCode.INFO_LOCATION_UPDATE).getData();
    }

    @Test
    public void blulocsWhoseNumbersRunTogetherAreToldApart() throws Exception {
        // 1 and 23 joined give the same digits as 12 and 3, so a key built by plain joining would
        // make one device of the two.
        FELocation location = locateInTheLiftVenue(false);
        // Halfway between the two
        assertEquals(48.13720, location.getLatitude(), 0.00001);
        assertEquals(11.57505, location.getLongitude(), 0.00001);
        // Two fingerprints show the two devices were kept apart.
        FEScanResult status = (FEScanResult) sdk.waitFor(ResponseCode.INFO_NEW_OVERALL_STATUS).getData();
        assertEquals(2, status.getCurrentFingerprints().size());
    }

    @Test
    public void pathSnappingOntoALiftGivesTheLiftsPoint() throws Exception {
        FELocation location = locateInTheLiftVenue(true);
        // Snapping moves the point onto the lift: latitude matches the halfway point, longitude is
        // 11.5751 against 11.57505 without snapping.
        assertEquals(48.1372, location.getLatitude(), 0.00001);
        assertEquals(11.5751, location.getLongitude(), 0.00001);
    }

    @Test
    public void navigateFollowsTheWaypoints() {
        sdk.scan();
        // Start and destination share a latitude and lie 0.00036 degrees of longitude apart; the
        // route must pass a waypoint at 11.57530 on the way.
        FELocation start = new FELocation(48.13720, 11.57512, 0);
        FELocation destination = new FELocation(48.13720, 11.57548, 0);
        List<FELocation> route = api.navigate(start, destination);
        assertTrue(route.size() >= 3);
        assertEquals(11.57512, route.get(0).getLongitude(), 0.00001);
        assertEquals(11.57530, route.get(1).getLongitude(), 0.00001);
        assertEquals(11.57548, route.get(route.size() - 1).getLongitude(), 0.00001);

        // The async form must send a route of the same length as INFO_NEW_NAVIGATION.
        api.navigateAsync(start, destination);
        assertEquals(route.size(), ((List<FELocation>) sdk.waitFor(ResponseCode.INFO_NEW_NAVIGATION).getData()).size());
    }

    @Test
    public void confirmActionIsPostedAndCounted() {
        sdk.scan();
        // Confirms the first action that approaching the entrance produces.
        FEDeviceAction action = sdk.approachEntrance().get(0);
        api.confirmAction(action);
        JsonObject confirmed = waitForAnalytics("bluloc_action_confirmed");
        assertEquals(action.getUuid(), confirmed.getAsJsonObject("payload").get("triggered_confirmed_id").getAsString());
        // The event history arrives by a later PUT, so the test polls the recorded PUT bodies for
        // a count of 1 under this action's key.
        sdk.waitFor("eventHistory PUT", () -> server.getPutModels().toString().contains("\"bluloc_action_confirmed\":{\"10:1\":1}"));

        sdk.messages.clear();
        api.resendCurrentMessages();
        sdk.waitFor(ResponseCode.INFO_ACTIONS_RECEIVED);
        // After clearMessages there is nothing to resend; waiting for Scanning from
        // resendCurrentState gives the resend time to have sent anything before the null check.
        api.clearMessages();
        sdk.messages.clear();
        sdk.gained.clear();
        api.resendCurrentMessages();
        api.resendCurrentState();
        sdk.waitFor(SdkStatus.Scanning);
        assertNull(sdk.find(ResponseCode.INFO_ACTIONS_RECEIVED));
    }

    @Test
    public void analyticsArePosted() {
        sdk.scan();
        FEDeviceAction action = sdk.approachEntrance().get(0);
        // The zone-enter payload names the device id as a string.
        assertEquals("1", waitForAnalytics("bluloc_zone_enter").getAsJsonObject("payload").get("bluloc_id").getAsString());
        waitForAnalytics("bluloc_action_triggered");
        // The location is posted by the scan period after it was found
        sdk.waitFor(ResponseCode.INFO_LOCATION_UPDATE);
        sdk.idleFor(api.getScanningPeriod());
        waitForAnalytics("bluloc_indoor_location_update");

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("coupon", "A1");
        // A string and an integer both go into the custom payload.
        parameters.put("count", 2);
        api.freeAnalytics(parameters);
        JsonObject free = waitForAnalytics("free_event");
        assertEquals("A1", free.getAsJsonObject("customPayload").get("coupon").getAsString());
        // ISO 8601 with milliseconds and a literal Z, so the time is sent in UTC.
        assertTrue(free.get("timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));

        FECustomAnalyticsType type = new FECustomAnalyticsType();
        type.setHref("bl_custom_event_type/20");
        type.setType("coupon_redeemed");
        api.customAction(action, type);
        // The numeric id 20 at the end of the type's href is sent as custom_type_id.
        assertEquals(20, waitForAnalytics("coupon_redeemed").getAsJsonObject("payload").get("custom_type_id").getAsInt());

        api.setSendBatteryStatesEnabled(false);
        api.setAnalyticsEnabled(false);
        assertFalse(api.isAnalyticsEnabled());
        parameters.put("coupon", "B2");
        api.freeAnalytics(parameters);
        // 5000 ms of idle time gives any send the chance to happen before the server's records are
        // searched for B2.
        sdk.idleFor(5000);
        assertFalse(server.getAnalytics().toString().contains("B2"));
    }

    @Test
    public void analyticsTheServerDidNotGetAreNotReportedSent() {
        sdk.scan();
        // With the server gone the send fails; the failure must name the event type and the error,
        // and no success may be reported as well.
        server.stop();
        sdk.messages.clear();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("coupon", "C3");
        api.freeAnalytics(parameters);
        assertEquals("Could not send free_event: Connection refused", sdk.waitFor(ResponseCode.FAILURE_SEND_ANALYTICS_FAILED).getMessage());
        assertNull(sdk.find(ResponseCode.INFO_ANALYTICS_SUCCESSFUL));
    }

    @Test
    public void analyticsTimestampsAreSentInUtc() throws Exception {
        // The default zone is set for the whole JVM, so the finally block restores it for later
        // tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            BlulocJSONParser parser = new BlulocJSONParser(new Gson());
            // 03:04:05 PM in Berlin time becomes 14:04:05Z, one hour earlier.
            assertEquals("2024-03-05T14:04:05.000Z", parser.correctDateString("Mar 05, 2024 03:04:05 PM"));
            try {
                // A string without the month-name form is rejected with ParseException.
                parser.correctDateString("2024-03-05 15:04:05");
                fail("a date of neither form is unparseable");
            } catch (ParseException expected) {
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void settingsAreKeptAcrossARestart() {
        sdk.scan();
        // Settings changed while scanning, then the SDK is stopped and started anew through the
        // same harness, so the values must come back from storage.
        api.setScanningPeriod(3000);
        api.setMotionDetectionThreshold(3.5);
        api.setPathSnappingEnabled(true);
        api.setLimitToDistanceEnabled(false);
        api.setLimitToDistanceThreshold(2.5);
        api.stopScan();
        sdk.stop();

        api = sdk.start();
        assertEquals(3000, api.getScanningPeriod());
        assertFalse(api.isMotionDetectionEnabled());
        // The threshold is kept, while motion detection still reads as off.
        assertEquals(3.5, api.getMotionDetectionThreshold(), 0);
        assertTrue(api.isPathSnappingEnabled());
        assertFalse(api.isLimitToDistanceEnabled());
        assertEquals(2.5, api.getLimitToDistanceThreshold(), 0);
        assertEquals(SdkHarness.SPHERE, api.getSphereName());
        // Stored credentials count as set up
        sdk.waitFor(SdkStatus.Setup);
    }

    @Test
    public void outdoorPositioningTurnsGpsFixesIntoLocations() {
        api.setOutdoorPositioningEnabled(true);
        api.setOutdooPositioningInterval(1000);
        // An interval of 1000 ms is refused with a failure message; the interval reads 5000
        // afterwards and positioning stays enabled.
        sdk.waitFor(ResponseCode.FAILURE_OUTDOOR_POSITIONING_INTERVAL_TOO_LOW);
        assertEquals(5000, api.getOutdoorPositioningInterval());
        assertTrue(api.isOutdoorPositioningEnabled());

        // No blulocs in reach for three scan periods
        sdk.scan();
        for (int i = 0; i < 3; i++) {
            sdk.idleFor(5000);
        }
        AlarmManager alarms = (AlarmManager) sdk.app.getSystemService(Context.ALARM_SERVICE);
        // Outdoor positioning is scheduled as an alarm; firing it by hand makes the SDK start
        // UpdateLocation, which Robolectric only records.
        sdk.waitFor("alarm", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        sdk.waitFor("location service", () -> startedService(UpdateLocation.class) != null);

        // The system runs UpdateLocation, which finds a GPS fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(11.6);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) sdk.app.getSystemService(Context.LOCATION_SERVICE);
        // The shadow gets an enabled GPS provider and a last known fix stamped now, and the
        // service is built from the recorded intent and started by hand.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Robolectric.buildService(UpdateLocation.class, startedService(UpdateLocation.class)).create().startCommand(0, 1);

        FELocation location = (FELocation) sdk.waitFor(ResponseCode.INFO_LOCATION_UPDATE).getData();
        assertFalse(location.isIndoorLocation());
        assertEquals(48.2, location.getLatitude(), 0);

        // Turned off while it runs, it sets no further alarm
        api.setOutdoorPositioningEnabled(false);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void locationServiceWithoutProviderOrFixStartsAndLetsTheDeviceSleep() {
        LocationManager locationManager = (LocationManager) sdk.app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setProviderEnabled(provider, false);
        }
        // Every provider was disabled above, so the service can get no fix.
        Robolectric.buildService(UpdateLocation.class).create().startCommand(0, 1);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The service holds a wake lock while it waits for a fix.
        assertTrue(wakeLock.isHeld());
        // No fix comes within a minute
        sdk.idleFor(61000);
        // After 61000 ms of idle time, just past the minute, the lock is released although no fix
        // came.
        assertFalse(wakeLock.isHeld());
    }
}
