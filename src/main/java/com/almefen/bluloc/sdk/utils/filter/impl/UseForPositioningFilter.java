package com.almefen.bluloc.sdk.utils.filter.impl;

import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.utils.filter.IFilter;

import java.util.Map;

/**
 * returns TRUE if current object is available in reference database AND is set useForPositioning.
 */
public class UseForPositioningFilter implements IFilter<String, FEFingerprint> {

    @Override
    public boolean filter(FEFingerprint object, Map<String, FEFingerprint> allObjects) {
        FEBluloc bluloc = ServiceHelper.getDataService().loadBluloc(object);
        // The null check comes first, so an unknown bluloc is dropped and its flag is never read.
        return bluloc != null && bluloc.isUseForIndoorNavigation();
    }
}
