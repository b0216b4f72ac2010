/*
 * Lists the SDK status values that a task's connection dependencies are logged under.
 */
package com.almefen.matooi.client.queue.tasks;

import java.io.Serializable;

public enum SdkStatus implements Serializable {
    Unknown,
    Internet,
    Bluetooth,
    BackgroundServiceStarted,
    API_READY,
    Setup,
    LoggedIn,
    Ready, Scanning;

    /**
     * Clamps out-of-range indexes instead of throwing, so -3 gives Unknown and 20 gives Scanning,
     * the last constant.
     */
    public static SdkStatus valueOf(int i) {
        int index = 0;
        if (i < 0) {
            index = 0;
        } else
            if (i >= SdkStatus.values().length) {
                index = SdkStatus.values().length - 1;
            } else {
                index = i;
            }
        return values()[index];
    }
}
