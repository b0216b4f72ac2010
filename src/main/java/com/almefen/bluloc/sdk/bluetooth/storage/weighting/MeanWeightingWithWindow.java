/*
 * Same negative-only mean as MeanWeighting, but hasWindow true keeps stored devices across
 * DeviceStorage.popStorage calls.
 */
package com.almefen.bluloc.sdk.bluetooth.storage.weighting;

import java.util.List;

public class MeanWeightingWithWindow implements IWeight {
    @Override
    public double calculateWeightedRssi(List<Integer> rssis) {
        int count = 0;
        double sum = 0;
        for (int rssi : rssis) {
            // Zeros, such as those added for unscanned devices, are ignored: [-60, 0, -70]
            // averages to -65.
            if (rssi < 0) {
                count++;
                sum += rssi;
            }
        }
        return count > 0 ? sum / count : 0;

    }

    @Override
    public boolean hasWindow() {
        return true;
    }
}
