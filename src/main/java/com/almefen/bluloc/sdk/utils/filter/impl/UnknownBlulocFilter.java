/*
 * Keeps a fingerprint only when the data service can load a bluloc for it, so entries with no
 * reference record are removed from the filtered map.
 */
package com.almefen.bluloc.sdk.utils.filter.impl;

import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.utils.filter.IFilter;

import java.util.Map;

/**
 * returns TRUE if current object is available in reference database.
 */
public class UnknownBlulocFilter implements IFilter<String, FEFingerprint> {

    private static final String TAG = UnknownBlulocFilter.class.getSimpleName();

    @Override
    public boolean filter(FEFingerprint object, Map<String, FEFingerprint> allObjects) {
        return ServiceHelper.getDataService().loadBluloc(object) != null;
    }

}
