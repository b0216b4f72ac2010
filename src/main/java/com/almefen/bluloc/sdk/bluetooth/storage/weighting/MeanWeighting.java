/*
 * Plain mean of the negative readings only; hasWindow false makes DeviceStorage.popStorage clear
 * storage after copying it.
 */
package com.almefen.bluloc.sdk.bluetooth.storage.weighting;

import java.util.List;

public class MeanWeighting implements IWeight {
    @Override
    public double calculateWeightedRssi(List<Integer> rssis) {
        // Zeros and positives are skipped: [-60, 0, -70] gives -65, and a list with no negatives
        // gives 0.
        int count = 0;
        double sum = 0;
        for (int rssi : rssis) {
            if (rssi < 0) {
                count++;
                sum += rssi;
            }
        }
        return count > 0 ? sum / count : 0;

    }

    @Override
    public boolean hasWindow() {
        return false;
    }
}
