package com.almefen.bluloc.sdk;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.Message;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.services.connection.CredentialManager;
import com.almefen.bluloc.sdk.services.core.BackgroundService;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.service.ServiceManager;
import com.almefen.matooi.client.util.logging.Log;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK as an app does under Robolectric (the service is built by hand, since Robolectric
 * creates none on bindService), records what the gateway tells, and delivers iBeacon
 * advertisements to the scan callbacks that the Bluetooth LE shadow holds. Also used by the SDK example.
 */
public class SdkHarness implements Gateway.IGatewayListener {
    public static final String SERVER = "http://localhost";
    public static final String SPHERE = "YOUR_SPHERE_NAME";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String UUID_OF_VENUE = "3f1a6c2e-8b4d-4e7a-9c15-2d0b7e5a9f41";

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    public final Set<SdkStatus> gained = new CopyOnWriteArraySet<>();
    public BlulocApi api;

    /**
     * Clears the SDK's statics, grants the permissions and turns a BLE adapter on.
     */
    public SdkHarness() {
        reset();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
    }

    /**
     * Points the SDK's server setting at this machine.
     */
    public SdkHarness useLocalServer() {
        new CredentialManager(app).saveServerSphereNameAndAppKey(SERVER, null, null);
        return this;
    }

    /**
     * new BlulocApi(context, mainClass), as an app calls it, then waits for API_READY.
     */
    public BlulocApi start() {
        createService();
        api = new BlulocApi(app, null);
        api.registerGatewayListener(this);
        waitFor(SdkStatus.API_READY);
        return api;
    }

    /**
     * Creates the BackgroundService and hands its binder to the next bindService.
     */
    public void createService() {
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class), service.onBind(null));
    }

    /**
     * Stops the services and forgets the SDK's statics, so the next start is a fresh one.
     */
    public void stop() {
        // Ends the periodic scan, so that nothing posted by this start runs in the next one
        DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.Scanning.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        try {
            ServiceManager.getInstance().stopAllServices();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reset();
    }

    private void reset() {
        try {
            Field instance = ServiceManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        DependencyManager.getInstance().resetDependencies();
        Log.removeAllPublishers();
        messages.clear();
        gained.clear();
    }

    public BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * One advertisement of the iBeacon major/minor, received at the given rssi.
     */
    public void advertise(int major, int minor, int rssi) {
        String address = String.format("00:11:22:33:%02X:%02X", major, minor);
        ScanResult result = new ScanResult(adapter().getRemoteDevice(address), ScanRecord.parseFromBytes(iBeacon(major, minor)), rssi, System.nanoTime());
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * The scan record of an iBeacon of the venue's uuid (tx power -59 dBm at 1 m).
     */
    public static byte[] iBeacon(int major, int minor) {
        UUID uuid = UUID.fromString(UUID_OF_VENUE);
        ByteBuffer record = ByteBuffer.allocate(27);
        record.put((byte) 0x1A).put((byte) 0xFF).put((byte) 0x4C).put((byte) 0x00).put((byte) 0x02).put((byte) 0x15);
        record.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        record.putShort((short) major).putShort((short) minor).put((byte) -59);
        return record.array();
    }

    /**
     * setSphereNameAndAppKey and startScan, as an app calls them, until the models are downloaded
     * and the scanner runs. Motion detection is turned off, since the host has no accelerometer.
     */
    public void scan() {
        api.setSphereNameAndAppKey(SPHERE, APP_KEY);
        api.setMotionDetectionEnabled(false);
        api.startScan();
        waitFor(ResponseCode.INFO_DOWNLOAD_SUCCESSFULL);
        waitFor(SdkStatus.Scanning);
    }

    /**
     * Bluloc 1 (the entrance) comes near for two scan periods: the actions that triggers.
     */
    public List<FEDeviceAction> approachEntrance() {
        for (int i = 0; i < 2; i++) {
            advertise(1, 1, -65);
            idleFor(api.getScanningPeriod());
        }
        return (List<FEDeviceAction>) waitFor(ResponseCode.INFO_ACTIONS_RECEIVED).getData();
    }

    /**
     * Runs the main looper (where the gateway calls its listeners) until the condition holds.
     */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; messages: " + messages + ", statuses: " + gained);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void waitFor(final SdkStatus status) {
        waitFor(status.name(), () -> gained.contains(status));
    }

    public Message waitFor(final ResponseCode code) {
        waitFor(code.name(), () -> find(code) != null);
        return find(code);
    }

    /**
     * Lets the scan period pass (the periodic scan runs on the main looper's clock).
     */
    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public Message find(ResponseCode code) {
        synchronized (messages) {
            for (Message message : messages) {
                if (message.getCode() == code) {
                    return message;
                }
            }
        }
        return null;
    }

    @Override
    public void onMessage(BlulocApi blulocApi, Message message, boolean isNew) {
        messages.add(message);
    }

    @Override
    public void onStatusGained(BlulocApi blulocApi, SdkStatus status, boolean isNew) {
        gained.add(status);
    }

    @Override
    public void onStatusRevoked(BlulocApi blulocApi, SdkStatus status, boolean isNew) {
        gained.remove(status);
    }
}
