package com.almefen.indoorpositioning.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bundles multiple types of input data in one class. Used to bundle all information about a
 * position at a given time together, i.e., all data that has been collected since the last time
 * the position was calculated.
 *
 */

public class ProcessingItem {

    /**
     * ScannedBeacon equality depends only on its Beacon. A second ScannedBeacon for an already
     * present Beacon is not added, and its advertisements are lost.
     */
    public final Set<ScannedBeacon> scannedBeacons = new HashSet<>();
    /**
     * Keeps arrival order and duplicates.
     */
    public final List<SensorEvent> sensorEvents = new ArrayList<>();

    /**
     * All adders return this, so calls can be chained.
     */
    public ProcessingItem addScannedBeacon(ScannedBeacon scannedBeacon) {
        scannedBeacons.add(scannedBeacon);
        return this;
    }

    public ProcessingItem addScannedBeacon(Set<ScannedBeacon> scannedBeaconList) {
        scannedBeacons.addAll(scannedBeaconList);
        return this;
    }

    public ProcessingItem addSensorEvent(SensorEvent sensorEvent) {
        sensorEvents.add(sensorEvent);
        return this;
    }

    public ProcessingItem addSensorEvent(List<SensorEvent> sensorEventList) {
        sensorEvents.addAll(sensorEventList);
        return this;
    }
}
