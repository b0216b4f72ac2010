/*
 * Tracks whether a network is connected and mirrors that as the SdkStatus.Internet dependency. The
 * constructor checks once and then listens for connectivity broadcasts. Every broadcast rechecks
 * the active network, adding the dependency when it is connected and removing it otherwise.
 */
package com.almefen.bluloc.sdk.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;

/**
 * Keeps the Internet status current: checked at once and on every connectivity change.
 */
public class InternetAccessService extends BroadcastReceiver {

    private ConnectivityManager connectivityManager;

    public InternetAccessService(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checked before registering, so the status is correct even if no broadcast ever comes.
        updateStatus();
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        updateStatus();
    }

    public boolean hasInternetConnection() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as offline; a network that is still connecting
        // also counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    private void updateStatus() {
        if (hasInternetConnection()) {
            DependencyManager.getInstance().addFulfilledDependency(SdkStatus.Internet.ordinal());
        } else {
            DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.Internet.ordinal());
        }
    }
}
