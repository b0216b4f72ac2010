package com.almefen.bluloc.sdk.utils.filter.impl;

import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.bluloc.sdk.utils.filter.IFilter;

import java.util.Map;

/**
 * returns TRUE if the RSSI of the current object is within a reasonable range
 */
public class SignalStrengthFilter implements IFilter<String, FEFingerprint> {

    private static final int MIN_SINGAL_STRENGTH = -85;
    private static final int MAX_SIGNAL_STRENGTH = 0;

    @Override
    public boolean filter(FEFingerprint fingerPrint, Map<String, FEFingerprint> allObjects) {
        // Keeps -85 <= RSSI < 0. For example, -85 and -1 are kept, while -86 and 0 are removed.
        return fingerPrint.getWindowedRssi() >= MIN_SINGAL_STRENGTH &&
                fingerPrint.getWindowedRssi() < MAX_SIGNAL_STRENGTH;
    }
}
