/*
 * Drops scanned beacons whose beacon is not marked for indoor navigation, so only beacons flagged
 * for positioning pass on to later tasks.
 */
package com.almefen.indoorpositioning.impl.filter;

import com.almefen.indoorpositioning.input.InputFilter;
import com.almefen.indoorpositioning.model.ScannedBeacon;

public class UseForPositioningFilter extends InputFilter<ScannedBeacon>{

    protected UseForPositioningFilter() {
        super(ScannedBeacon.class);
    }

    @Override
    protected boolean filter(ScannedBeacon item) {
        return !item.getBeacon().isUseForIndoorNavigation();
    }

}
