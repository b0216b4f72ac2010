/*
 * String-keyed HashMap; getFirst returns an arbitrary value and throws when empty.
 */
package com.almefen.bluloc.sdk.utils;

import java.util.HashMap;

@Deprecated
public class EntityIdValueMap<T> extends HashMap<String, T> {
    public T getFirst() {
        return values().iterator().next();
    }
}
