/*
 * Drives BLE scanning and passes each scanned record to a DeviceStorage keyed by device address
 * and, after conversion, to the positioning pipeline. DependencyManager starts and stops the scan.
 * Adding StartScanning calls startScan, which marks Scanning fulfilled and StartScanning
 * unfulfilled, and removing Scanning calls stopScan. sendCurrentScanState drains the storage and
 * hands the snapshot to the listener, while a BluetoothFailureAnalyzer watches for gaps between
 * scanned devices.
 */
package com.almefen.bluloc.sdk.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.almefen.bluloc.sdk.bluetooth.storage.BleHolder;
import com.almefen.bluloc.sdk.bluetooth.storage.DeviceStorage;
import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.dependencies.IDependencyChangedListener;

import java.util.Map;

/**
 * Bluetooth-Peripheral scanner class. Passes Bluetooth-Peripheral scan responses to a listener
 * and starts and stops Bluetooth-scan-requests.
 */
public class BleScanner implements IDependencyChangedListener {
    private static final String LOG_TAG = BleScanner.class.getSimpleName();
    private IBleScannerListener bleScannerListener;
    private Gateway gateway;
    private Context context;
    private DeviceStorage deviceStorage;
    private BluetoothFailureAnalyzer bluetoothFailureAnalyzer;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
    private ScanCallback mScanCallback = null;

    BleScanner(Gateway gateway, Context context, IBleScannerListener bleScannerListener) {
        // Registration comes before the listener check, so the instance receives dependency
        // changes from this point on.
        DependencyManager.getInstance().addDependenciesChangedListener(this);

        if (bleScannerListener == null) {
            throw new RuntimeException("bleScannerListener  should not be null!");
        }

        this.bleScannerListener    = bleScannerListener;
        this.deviceStorage         = new DeviceStorage();
        this.context               = context;
        this.gateway               = gateway;
        this.bluetoothFailureAnalyzer = new BluetoothFailureAnalyzer(gateway);
    }

    /**
     * Returns true only when the device supports BLE and the adapter exists and is enabled. Each
     * failure is reported to the gateway and leaves the scan unstarted.
     */
    boolean startScan() {

        boolean result = false;

        if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            gateway.notifyFailure(ResponseCode.FAILURE_BLE, "Your system does not support Bluetooh Low Energy.");
        } else {

            final BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                gateway.notifyFailure(ResponseCode.FAILURE_BLE, "Please enable Bluetooth");
            } else {

                // Clears earlier device entries so a new scan starts from empty storage.
                deviceStorage.resetStorage();
                _startBleScanner();

                // Adding Scanning lets sendCurrentScanState reach the listener, and removing
                // StartScanning consumes the start request.
                DependencyManager.getInstance().addFulfilledDependency(SdkStatus.Scanning.ordinal());
                DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.StartScanning.ordinal());

                this.bluetoothFailureAnalyzer.onStart();

                result = true;
            }
        }

        return result;
    }

    private void _startBleScanner() {
        // API 21 and up uses BluetoothLeScanner with a ScanCallback, and older versions use the
        // adapter's startLeScan. Stopping takes the matching branch and callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startBleScanner21();
        } else {
            startBleScanner();
        }
    }

    /**
     * Starts scanning for Bluetooth-Peripherals. BLE is used for receiving the Advertisements
     * This start method is used for Android Lollipop and up.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startBleScanner21() {
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Passes the raw record bytes, so both API paths feed updateDevice the same data.
                updateDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        };
        mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
    }

    /**
     * Starts scanning for Bluetooth-Peripherals. BLE is used for receiving the Advertisements.
     * This start method is used for Android versions lower than Lollipop.
     */
    private void startBleScanner() {
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                updateDevice(device, rssi, scanRecord);
            }
        };
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * Updates a device with the current result.
     */
    private void updateDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // Resets the analyzer's silence timer for any scanned device, even one whose record yields
        // no advertisement.
        this.bluetoothFailureAnalyzer.onDeviceScanned();

        this.deviceStorage.updateDevice(device.getAddress(), rssi, scanRecord);

        // Exceptions from the pipeline are caught and printed, so one bad record does not break
        // the scan callback.
        try {
            ServiceHelper.getPositioningService().getPipelineManager().processInput(transformToAdvertisement(rssi, scanRecord));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private com.almefen.indoorpositioning.model.Advertisement transformToAdvertisement(int rssi, byte[] scanRecord) {
        // Stays null when the record has no manufacturer-specific entry, and that null is what
        // processInput then receives.
        com.almefen.indoorpositioning.model.Advertisement result = null;

        com.almefen.bluloc.sdk.bluetooth.Advertisement advert = com.almefen.bluloc.sdk.bluetooth.Advertisement.parse(scanRecord);

        if (advert !=null) {
            // The result carries the RSSI of this scan and the current time.
            result  = new com.almefen.indoorpositioning.model.Advertisement(advert.getProximityUuid(), advert.getMajor(), advert.getMinor());
            result.setTxPower(advert.getTxPower());
            result.setBatteryState(advert.getBatteryState());
            result.setRssi(rssi);
            result.setTimestampNow();

        }

        return result;
    }

    /**
     * Sends current scan state.
     */
    public void sendCurrentScanState() {
        // The storage is drained and cleaned on every call, but the listener is notified only
        // while Scanning is fulfilled.
        Map<String, BleHolder> data = this.deviceStorage.popStorage();

        this.deviceStorage.updateUnscannedEntries(data);
        this.deviceStorage.cleanUpStorage(data);
        this.deviceStorage.cleanUpStorage();

        if (DependencyManager.getInstance().isDependencyFullfilled(SdkStatus.Scanning.ordinal())) {
            this.bleScannerListener.onScanFinished(data);
        }

    }

    /**
     * Stops scanning.
     */
    void stopScan() {
        Log.d(LOG_TAG, "stopScan");

        // The adapter is set only once startScan gets past the BLE feature check, so a scanner
        // that was never started skips the platform stop.
        if (this.mBluetoothAdapter != null) {
            _stoptBleScanner();
        }

        // Stops the silence watcher even when no adapter was obtained.
        this.bluetoothFailureAnalyzer.onStop();
    }

    private void _stoptBleScanner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopBleScanner21();
        } else {
            stopBleScanner();
        }
    }

    /**
     * Stops scanning for Bluetooth-Peripherals. This stop method is used for Android Lollipop and up.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopBleScanner21() {
        // getBluetoothLeScanner returns null while Bluetooth is off, and the stop is skipped in
        // that case.
        if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
    }

    /**
     * Stops scanning for Bluetooth-Peripherals. This stop method is used for Android Versions lower than Lollipop.
     */
    private void stopBleScanner() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    @Override
    public void onConnectionDependenciesAdded(Integer dependency, boolean isNew) {
        // Virtual dispatch runs a subclass's startScan here, so BlePeriodicalScanner also starts
        // its repeater.
        if (dependency == SdkStatus.StartScanning.ordinal()) startScan();

    }

    @Override
    public void onConnectionDependenciesRemoved(Integer dependency, boolean isNew) {
        if (dependency == SdkStatus.Scanning.ordinal()) stopScan();
    }

}
