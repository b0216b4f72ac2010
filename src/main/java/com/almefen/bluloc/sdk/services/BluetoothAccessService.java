/*
 * Tracks whether Bluetooth is usable and mirrors that as the SdkStatus.Bluetooth dependency in the
 * DependencyManager. The constructor checks the state once and then registers itself for adapter
 * state broadcasts. Each broadcast repeats the same check, so the dependency is added while an
 * adapter exists and is enabled, and removed otherwise.
 */
package com.almefen.bluloc.sdk.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;

/**
 * Keeps the Bluetooth status current: checked at once and on every adapter state change.
 */
public class BluetoothAccessService extends BroadcastReceiver {

    private BluetoothManager bluetoothManager;

    public BluetoothAccessService(Context context) {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        updateStatus();
        // The first check runs before registering, so the status is already set even if no
        // broadcast ever arrives.
        context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read: the adapter is queried again, so every kind of state change
        // leads to the same recheck.
        updateStatus();
    }

    public boolean hasBluetoothConnection() {
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // A device without Bluetooth hardware has a null adapter, which counts as no connection
        // instead of failing.
        return adapter != null && adapter.isEnabled();
    }

    private void updateStatus() {
        if (hasBluetoothConnection()) {
            DependencyManager.getInstance().addFulfilledDependency(SdkStatus.Bluetooth.ordinal());
        } else {
            DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.Bluetooth.ordinal());
        }
    }
}
