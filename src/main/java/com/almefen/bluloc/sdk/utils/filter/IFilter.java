package com.almefen.bluloc.sdk.utils.filter;

import java.util.Map;

/**
 * Returning false removes the entry. allObjects is the map being iterated, so it must not be
 * modified.
 */
public interface IFilter<K, V> {

    /**
     *
     * @param object Current value of map
     * @param allObjects the complete map being filtered
     * @return true if the value is kept
     */
    boolean filter(V object, Map<K, V> allObjects);

}
