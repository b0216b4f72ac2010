/*
 * Keeps a fingerprint only if its windowed RSSI ranks among the three strongest in the whole map
 * being filtered, and keeps everything when the map has fewer than three entries. FilterProcessor
 * removes nothing until every decision is made, so each call sees the same full map.
 */
package com.almefen.bluloc.sdk.utils.filter.impl;

import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.bluloc.sdk.utils.filter.IFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * returns TRUE, if current object has strength of one of the three highest.
 */
public class ThreeFingerprintFilter implements IFilter<String, FEFingerprint> {

    private static final int MAX_LIMIT_BLULOCS = 3;

    @Override
    public boolean filter(FEFingerprint object, Map<String, FEFingerprint> allObjects) {
        // With exactly three entries the sorted top three is the whole map, so all three are kept
        // as well.
        return (allObjects.size() < MAX_LIMIT_BLULOCS) ||
                hasOneOfTheHighestRssis(object, allObjects);
    }

    private boolean hasOneOfTheHighestRssis(FEFingerprint object,
                                            Map<String, FEFingerprint> allObjects) {
        Collection<FEFingerprint> fiValueCollection = allObjects.values();
        List<FEFingerprint> fingerPrintList = Arrays.asList(
                fiValueCollection.toArray(new FEFingerprint[fiValueCollection.size()])
        );
        Collections.sort(fingerPrintList, new Comparator<FEFingerprint>() {
            // sorts by descending RSSI
            @Override
            public int compare(FEFingerprint lhs, FEFingerprint rhs) {
                return Integer.valueOf(rhs.getWindowedRssi()).compareTo(lhs.getWindowedRssi());
            }
        });
        // Example: windowed RSSIs -50, -60, -70 and -80 keep the first three. The match is made
        // through contains, which relies on FEFingerprint equality.
        return fingerPrintList.subList(0, MAX_LIMIT_BLULOCS).contains(object);
    }

}
