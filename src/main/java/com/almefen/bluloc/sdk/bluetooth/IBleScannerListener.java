/*
 * Receives the device map from each scan-state delivery.
 */
package com.almefen.bluloc.sdk.bluetooth;

import com.almefen.bluloc.sdk.bluetooth.storage.BleHolder;

import java.util.Map;

public interface IBleScannerListener {
    void onScanFinished(Map<String, BleHolder> devices);
}
