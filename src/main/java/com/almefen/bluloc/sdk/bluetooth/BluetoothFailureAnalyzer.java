/*
 * Warns the gateway when scanning goes quiet. onStart records the time and starts a checker
 * thread, BleScanner calls onDeviceScanned to refresh that time, and onStop interrupts the thread.
 * The checker compares the gap against 30 s every 30 s, so silence is reported between about 30
 * and 60 s after the last device. The warning repeats each cycle until a device is seen.
 */
package com.almefen.bluloc.sdk.bluetooth;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;

/**
 * BluetoothFailureAnalyzer checks if the bluetooth adapter works correctly or if there is a problem
 * with the adapter.
 */
public class BluetoothFailureAnalyzer {

    private static final long MAX_TIME_BETWEEN_DEVICE_SCANNED = 30000;
    private ScanCheckerThread scanCheckerThread;
    private long lastDeviceScan;

    private Gateway gateway;

    public BluetoothFailureAnalyzer(Gateway gateway) {
        this.gateway = gateway;
    }

    public void onStart() {
        this.lastDeviceScan      = System.currentTimeMillis();
        this.scanCheckerThread   = new ScanCheckerThread();
        this.scanCheckerThread.start();
    }

    public void onStop() {
        if (this.scanCheckerThread != null) {
            // Only the most recent thread is stopped, since onStart replaces the reference each
            // time.
            this.scanCheckerThread.interrupt();
        }
    }

    public void onDeviceScanned() {
        this.lastDeviceScan = System.currentTimeMillis();
    }

    private class ScanCheckerThread extends Thread {

        private boolean stop = false;

        @Override
        public void run() {
            super.run();

            while(!stop) {
                long now = System.currentTimeMillis();
                long delta = now - lastDeviceScan;

                if ((delta) > MAX_TIME_BETWEEN_DEVICE_SCANNED) {
                    gateway.notifyFailure(ResponseCode.WARN_BLE, "Your Bluetooth-Adapter hasn't scanned any device for a while. Theres a possibility that your adpater is broken. Please disable and enable your bluetooth again!");
                }

                try {
                    Thread.sleep(MAX_TIME_BETWEEN_DEVICE_SCANNED);
                } catch (InterruptedException e) {}
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            this.stop = true;
        }
    }
}
