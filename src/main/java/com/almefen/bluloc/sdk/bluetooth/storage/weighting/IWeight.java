/*
 * Strategy that reduces an RSSI history to one value and tells DeviceStorage whether entries
 * persist across pops.
 */
package com.almefen.bluloc.sdk.bluetooth.storage.weighting;

import java.util.List;

public interface IWeight {
    double calculateWeightedRssi(List<Integer> rssis);
    boolean hasWindow();
}
