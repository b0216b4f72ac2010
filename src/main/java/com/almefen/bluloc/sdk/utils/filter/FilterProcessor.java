package com.almefen.bluloc.sdk.utils.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Applies Filter criteria to a Map of objects
 */
public class FilterProcessor {

    private static final String TAG = FilterProcessor.class.getSimpleName();
    
    /**
     * Applies a given filter on all values of a given map.
     *
     * @param valuesToBeFiltered map that contain the object to which filtering
     *                           criteria is applied.
     * @param filterDecider      decides which values are kept
     * @param <K>                type map key
     * @param <V>                Type of map value
     */
    public static <K, V> void filterValues(Map<K, V> valuesToBeFiltered, IFilter<K, V> filterDecider) {
        // create temp list
        List<K> keysToBeRemoved = new ArrayList<K>();
        // Keys to drop are collected first because removing from a fail-fast map while iterating
        // its key set throws ConcurrentModificationException. This also means every filter call
        // sees the complete, unchanged map, which rank-based filters rely on.
        for (K currentKey : valuesToBeFiltered.keySet()) {
            if (!filterDecider.filter(valuesToBeFiltered.get(currentKey), valuesToBeFiltered)) {
                keysToBeRemoved.add(currentKey);
            }
        }
        // Removals happen only after all values are judged, so the outcome does not depend on
        // iteration order.
        Iterator<K> toBeRemovedIterator = keysToBeRemoved.iterator();
        while (toBeRemovedIterator.hasNext()) {
            K currentKey = toBeRemovedIterator.next();
            valuesToBeFiltered.remove(currentKey);
        }
    }

    /**
     * Just like {@link #filterValues(java.util.Map, com.almefen.bluloc.sdk.utils.filter.IFilter)}
     * but does not filter the original map but a copy.
     *
     * @param <K>                type map key
     * @param <V>                type of map value
     * @return filtered HashMap
     */
    public static <K, V> Map<K, V> filterValuesOnCopy(Map<K, V> valuesToBeFiltered,
                                                      IFilter<K, V> filterDecider) {
        // The copy is a HashMap whatever the input type, so any ordering of the original map is
        // lost. The original is never modified.
        Map<K, V> valuesToBeFilteredCopy = new HashMap<K, V>(valuesToBeFiltered);
        filterValues(valuesToBeFilteredCopy, filterDecider);
        return valuesToBeFilteredCopy;
    }

}
