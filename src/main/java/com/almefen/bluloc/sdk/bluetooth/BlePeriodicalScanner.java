/*
 * Extends BleScanner so that, while a scan runs, the current scan state is delivered once per scan
 * period through a Handler loop. startStopIndex acts as a generation counter shared by start, stop
 * and the repeaters. Each start or stop bumps it, and a repeater reschedules itself only while its
 * captured value still matches.
 */
package com.almefen.bluloc.sdk.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.services.ServiceHelper;

/**
 * Bluetooth-Peripheral scanner class. Allows to Start and stop Bluetooth-scan-requests.
 */
public class BlePeriodicalScanner extends BleScanner {

    private static final String TAG = BlePeriodicalScanner.class.getSimpleName();

    private static final String PREFS_BLE_SCAN_PERIOD_KEY = "BleScanPerdiod";
    private static final long PREFS_BLE_SCAN_PERIOD_DEFAULT_VALUE = 5000L;
    private static final long PREFS_BLE_MIN_SCAN_PERIOD = 2000l;


    private int startStopIndex = 0;
    /**
     * Posts to the Looper of the thread that constructs the scanner.
     */
    private Handler handler = new Handler();


    public BlePeriodicalScanner(Gateway gateway, Context context, IBleScannerListener bleScannerListener) {
        super(gateway, context, bleScannerListener);
    }


    @Override
    public void stopScan() {
        startStopIndex++;
        super.stopScan();
        Log.d(TAG, "disable");
    }

    @Override
    public boolean startScan() {

        boolean result = super.startScan();

        if (result) {

            startStopIndex++;
            // The repeater first fires one period after the start, and the period is reread from
            // preferences on every post.
            handler.postDelayed(new ScanRepeater(startStopIndex), getScanPeriod());

            Log.d(TAG, "enable");
        }
        return result;
    }

    private class ScanRepeater implements Runnable {

        private int scanIndex;

        public ScanRepeater(int scanIndex) {

            this.scanIndex = scanIndex;
        }

        @Override
        public void run() {
            Log.d(TAG, "sendCurrentState");

            sendCurrentScanState();
            // After a stop or a new start the counter differs, so a stale repeater delivers one
            // last state and then ends.
            if (startStopIndex == scanIndex) {
                handler.postDelayed(this, getScanPeriod());
            }
        }
    }

    public static void setScanPeriod(long scanPeriod) {

        // Clamps to the 2000 ms minimum; for example 500 is stored as 2000.
        if (scanPeriod < PREFS_BLE_MIN_SCAN_PERIOD) {
            scanPeriod = PREFS_BLE_MIN_SCAN_PERIOD;
        }

        ServiceHelper.getDataService().savePreference(PREFS_BLE_SCAN_PERIOD_KEY, scanPeriod);
    }

    public static long getScanPeriod() {
        return ServiceHelper.getDataService().loadPreference(PREFS_BLE_SCAN_PERIOD_KEY, PREFS_BLE_SCAN_PERIOD_DEFAULT_VALUE).longValue();
    }
}
