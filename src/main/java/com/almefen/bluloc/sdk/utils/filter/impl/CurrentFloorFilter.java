/*
 * Keeps a fingerprint only when the data service finds a bluloc for it and that bluloc's floor
 * equals the floor given at construction. A fingerprint with no known bluloc is always dropped.
 */
package com.almefen.bluloc.sdk.utils.filter.impl;

import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.utils.filter.IFilter;

import java.util.Map;

/**
 * returns TRUE if the bluloc of the current object is on the current floor
 */
public class CurrentFloorFilter implements IFilter<String, FEFingerprint> {

    private int currentFloor = -1;

    public CurrentFloorFilter(int currentFloor) {
        this.currentFloor = currentFloor;
    }

    @Override
    public boolean filter(FEFingerprint object, Map<String, FEFingerprint> allObjects) {
        FEBluloc febluloc = ServiceHelper.getDataService().loadBluloc(object);
        // Example: a filter built with floor 2 returns false for a bluloc on floor 1, and also
        // false when loadBluloc returns null.
        return febluloc != null && febluloc.getFloor() == currentFloor;
    }
}
