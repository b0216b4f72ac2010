/*
 * Runs the SDK end to end as an app would, against a local SdkServer: SdkHarness only prepares the
 * bound service and plays the beacons, while BlulocApi is built and configured here with this
 * class as its gateway listener. The three listener callbacks fill the fields below, and the
 * test's waitFor conditions poll those fields while the main looper runs. After the advertisements
 * the test waits for a location and actions, asks for a route, waits for the server to record a
 * location-update analytics event, prints a report, then stops the scan, the device and the server
 * in that order.
 */
package com.almefen.bluloc.sdk.example;

import com.almefen.bluloc.sdk.BlulocApi;
import com.almefen.bluloc.sdk.SdkHarness;
import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.Message;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.services.connection.CredentialManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;

/**
 * The SDK example: an app's part, with Robolectric as the host and sdkserver.SdkServer as the
 * server. SdkHarness only plays the device: it creates the service Robolectric does not create,
 * and delivers iBeacon advertisements through the Bluetooth LE shadow.
 * Run: mvn -B -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample implements Gateway.IGatewayListener {
    /**
     * Statuses in the order they were first gained; a status is added at most once and never
     * removed.
     */
    private final List<SdkStatus> statuses = new CopyOnWriteArrayList<>();
    private final List<FEDeviceAction> actions = new CopyOnWriteArrayList<>();
    /**
     * The data of the latest INFO_LOCATION_UPDATE; it stays null until the first one, and the wait
     * for a location relies on that.
     */
    private FELocation location;

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start();
        SdkHarness device = new SdkHarness();
        // Must run before the BlulocApi is built, since it hands the service's binder to the next
        // bindService.
        device.createService();

        // The app's part
        new CredentialManager(device.app).saveServerSphereNameAndAppKey("http://localhost", null, null);
        BlulocApi api = new BlulocApi(device.app, null);
        api.registerGatewayListener(this);
        // The listener is registered before this wait, so API_READY is caught in statuses.
        device.waitFor("API_READY", () -> statuses.contains(SdkStatus.API_READY));
        api.setSphereNameAndAppKey(SdkHarness.SPHERE, SdkHarness.APP_KEY);
        api.setMotionDetectionEnabled(false);
        api.startScan();
        device.waitFor("Scanning", () -> statuses.contains(SdkStatus.Scanning));

        // The visitor walks in at the entrance (bluloc 1), the others further away
        for (int i = 0; i < 3; i++) {
            device.advertise(1, 1, -65);
            device.advertise(1, 2, -75);
            device.advertise(1, 3, -80);
            // Advancing the main looper's clock by one scan period lets the periodic scan process
            // that period's advertisements.
            device.idleFor(api.getScanningPeriod());
        }
        device.waitFor("location and actions", () -> location != null && !actions.isEmpty());
        // The scan period after a location was found posts it
        device.idleFor(api.getScanningPeriod());
        // Both points share a latitude and differ by 0.00036 degrees of longitude, about 27 m east
        // at this latitude.
        List<FELocation> route = api.navigate(new FELocation(48.13720, 11.57512, 0), new FELocation(48.13720, 11.57548, 0));
        // The server records analytics on its own side, so this polls its list until the event
        // type shows up or the 30 s timeout fails the test.
        device.waitFor("analytics", () -> server.getAnalytics().toString().contains("bluloc_indoor_location_update"));

        StringBuilder report = new StringBuilder("\nSDK example\n");
        report.append("statuses gained: ").append(statuses).append('\n');
        report.append("location: ").append(location.getLatitude()).append(", ").append(location.getLongitude())
                .append(" floor ").append(location.getFloor()).append('\n');
        for (FEDeviceAction action : actions) {
            report.append("action received: ").append(action.getName()).append(" (").append(action.getParameter()).append(")\n");
        }
        report.append("navigation from 48.13720,11.57512 to 48.13720,11.57548:\n");
        for (FELocation point : route) {
            report.append("  ").append(point.getLatitude()).append(", ").append(point.getLongitude()).append('\n');
        }
        for (JsonObject event : server.getAnalytics()) {
            report.append("analytics received: ").append(event.get("type").getAsString()).append(' ').append(event.get("payload")).append('\n');
        }
        System.out.print(report.append("end of SDK example\n"));

        api.stopScan();
        device.stop();
        server.stop();
    }

    @Override
    public void onMessage(BlulocApi blulocApi, Message message, boolean isNew) {
        // Only these two codes are recorded; every other message is ignored.
        if (message.getCode() == ResponseCode.INFO_LOCATION_UPDATE) {
            location = (FELocation) message.getData();
        } else if (message.getCode() == ResponseCode.INFO_ACTIONS_RECEIVED) {
            // Actions accumulate over all INFO_ACTIONS_RECEIVED messages, so later ones add to the
            // list instead of replacing it.
            actions.addAll((List<FEDeviceAction>) message.getData());
        }
    }

    @Override
    public void onStatusGained(BlulocApi blulocApi, SdkStatus status, boolean isNew) {
        if (!statuses.contains(status)) {
            statuses.add(status);
        }
    }

    /**
     * Revocations are ignored, so statuses answers "was this ever gained", which the waits above
     * need.
     */
    @Override
    public void onStatusRevoked(BlulocApi blulocApi, SdkStatus status, boolean isNew) {
    }
}
