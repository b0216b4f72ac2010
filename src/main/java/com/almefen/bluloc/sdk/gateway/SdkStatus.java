/*
 * Lists the SDK status steps; Gateway maps integer dependency codes onto these by ordinal
 * position.
 */
package com.almefen.bluloc.sdk.gateway;

import java.io.Serializable;

public enum SdkStatus implements Serializable {

    Unknown,
    Internet,
    Bluetooth,
    BackgroundServiceStarted,
    API_READY,
    Setup,
    LoggedIn,
    ServerVersion,
    Ready,
    StartScanning,
    Scanning, ;

    /**
     * Clamps out-of-range indices instead of throwing: -3 gives Unknown and 99 gives Scanning.
     */
    public static SdkStatus valueOf(int i) {
        SdkStatus[] statuss = SdkStatus.values();
        if (i < 0) {
            i = 0;
        } else if (i >= SdkStatus.values().length) {
            i = SdkStatus.values().length - 1;
        }
        return statuss[i];
    }
}
