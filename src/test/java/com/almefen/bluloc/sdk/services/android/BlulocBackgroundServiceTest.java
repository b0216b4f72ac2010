/*
 * Tests the legacy broadcast API: receivers are registered with BlulocBackgroundService, the
 * service is started through its static start method, and Robolectric builds the started service
 * from the returned intent. Each Receiver records the names of its callbacks, and the tests wait
 * for or check those names. tearDown stops the harness and the server, then clears the service's
 * static blulocApi and listenerMap by reflection, so neither an API nor receivers carry over into
 * the next test.
 */
package com.almefen.bluloc.sdk.services.android;

import android.content.Intent;

import com.almefen.bluloc.sdk.SdkHarness;
import com.almefen.bluloc.sdk.ble.intern.BleError;
import com.almefen.bluloc.sdk.model.BlDeviceAction;
import com.almefen.bluloc.sdk.model.BlulocLocation;
import com.almefen.bluloc.sdk.receiver.broadcast.AbstractBlulocReceiver;
import com.almefen.bluloc.sdk.services.SetupError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The legacy broadcast API, started by its static start method.
 */
@RunWith(RobolectricTestRunner.class)
public class BlulocBackgroundServiceTest {
    private final SdkHarness sdk = new SdkHarness().useLocalServer();
    private SdkServer server;

    /**
     * Each callback appends its name to calls, which waitFor conditions poll; actionReceived also
     * keeps the latest list of actions.
     */
    private static class Receiver extends AbstractBlulocReceiver {
        final List<String> calls = new CopyOnWriteArrayList<>();
        List<BlDeviceAction> actions;

        @Override public void actionReceived(List<BlDeviceAction> deviceActions) { actions = deviceActions; calls.add("actionReceived"); }
        @Override public void unknownMessage(Intent intent) { calls.add("unknownMessage"); }
        @Override public void serviceStopped() { calls.add("serviceStopped"); }
        @Override public void updateSucceeded() { calls.add("updateSucceeded"); }
        @Override public void updateFailed() { calls.add("updateFailed"); }
        @Override public void scanStartFailedSdkNotSetup() { calls.add("scanStartFailedSdkNotSetup"); }
        @Override public void serviceAlreadyRunning() { calls.add("serviceAlreadyRunning"); }
        @Override public void setupSucceeded() { calls.add("setupSucceeded"); }
        @Override public void setupFailed(SetupError error) { calls.add("setupFailed"); }
        @Override public void locationReceived(BlulocLocation blulocLocation) { calls.add("locationReceived"); }
        @Override public void overallScanResultReceived(OverallScanResult overallScanResult) { calls.add("overallScanResultReceived"); }
        @Override public void onBleInitializationFailed(BleError bleError) { calls.add("onBleInitializationFailed"); }
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
        server.stop();
        // These statics outlive a test, so they are cleared after the SDK's own statics are reset
        // by sdk.stop.
        Field api = BlulocBackgroundService.class.getDeclaredField("blulocApi");
        api.setAccessible(true);
        api.set(null, null);
        // The map itself is kept and only emptied.
        Field listeners = BlulocBackgroundService.class.getDeclaredField("listenerMap");
        listeners.setAccessible(true);
        ((Map) listeners.get(null)).clear();
    }

    @Test
    public void startedServiceScansAndCallsTheReceiver() throws Exception {
        server = SdkServer.start();
        final Receiver receiver = new Receiver();
        BlulocBackgroundService.registerBroadcastReceiver(sdk.app, receiver);
        // Must come before the start, so the binder is ready for the SDK's bindService.
        sdk.createService();
        // The returned intent is used both to build the started service and later to stop it.
        Intent start = BlulocBackgroundService.startBlulocBackgroundService(sdk.app, SdkHarness.SPHERE, SdkHarness.APP_KEY, null, null, 0);
        // The system creates the started service
        Robolectric.buildService(BlulocBackgroundService.class, start).create().startCommand(0, 1);

        // Setup has to succeed and the update finish before advertisements can produce actions.
        sdk.waitFor("setupSucceeded", () -> receiver.calls.contains("setupSucceeded"));
        sdk.waitFor("updateSucceeded", () -> receiver.calls.contains("updateSucceeded"));
        for (int i = 0; i < 2; i++) {
            sdk.advertise(1, 1, -65);
            // Two advertisements of the entrance beacon, 5 s of main looper time apart, so the
            // periodic scan sees them.
            sdk.idleFor(5000);
        }
        sdk.waitFor("actionReceived", () -> receiver.calls.contains("actionReceived"));
        // The first action delivered for the entrance beacon is expected to be named Welcome.
        assertEquals("Welcome", receiver.actions.get(0).getName());
        sdk.waitFor("overallScanResultReceived", () -> receiver.calls.contains("overallScanResultReceived"));

        // Stopping with the same start intent is expected to end in a serviceStopped callback.
        BlulocBackgroundService.stopBlulocBackgroundService(sdk.app, start);
        sdk.waitFor("serviceStopped", () -> receiver.calls.contains("serviceStopped"));
    }

    @Test
    public void aReceiverUnregisteredBeforeTheStartIsNotCalled() throws Exception {
        server = SdkServer.start();
        final Receiver kept = new Receiver();
        Receiver unregistered = new Receiver();
        BlulocBackgroundService.registerBroadcastReceiver(sdk.app, kept);
        BlulocBackgroundService.registerBroadcastReceiver(sdk.app, unregistered);
        // Unregistered before the service starts, so it should get no callback at all.
        BlulocBackgroundService.unregisterBroadcastReceiver(sdk.app, unregistered);
        sdk.createService();
        Intent start = BlulocBackgroundService.startBlulocBackgroundService(sdk.app, SdkHarness.SPHERE, SdkHarness.APP_KEY, null, null, 0);
        Robolectric.buildService(BlulocBackgroundService.class, start).create().startCommand(0, 1);

        sdk.waitFor("setupSucceeded", () -> kept.calls.contains("setupSucceeded"));
        // By the time kept has seen setupSucceeded, unregistered must still have recorded nothing.
        assertTrue(unregistered.calls.isEmpty());
    }
}
