/*
 * Weighted RSSI average whose weights fall by a factor of 1.6 per list position, so index 0 (the
 * oldest entry in a BleHolder window) counts most.
 */
package com.almefen.bluloc.sdk.bluetooth.storage.weighting;

import java.util.List;

public class BrinovoWeighting implements IWeight {

    @Override
    public double calculateWeightedRssi(List<Integer> rssis) {
        double weightedRSSIValuesSum = 0;
        double weightSum = 0;
        for (int i = 0; i < rssis.size(); i++) {
            final double currentWeight = 1.0 / Math.pow(1.6, (i + 1));
            // Each product is truncated to int: for [-60, -70], -37.5 gives -37 and -27.34 gives
            // -27, so the result is -64 / 1.0156 ≈ -63.02. An empty list yields NaN.
            final double weightedRssi = (int) ((rssis.get(i)) * currentWeight);
            weightSum += currentWeight;
            weightedRSSIValuesSum += weightedRssi;
        }
        return weightedRSSIValuesSum / (weightSum);
    }

    @Override
    public boolean hasWindow() {
        return true;
    }
}
