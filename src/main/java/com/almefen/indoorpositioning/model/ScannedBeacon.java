package com.almefen.indoorpositioning.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a beacon which has been scanned for a specific type of advertisements.
 * A beacon's physical properties can be fetched from the mBeacon field.
 *
 */

public class ScannedBeacon {

    private final Beacon mBeacon;
    private final List<Advertisement> mAdvertisements;

    public ScannedBeacon(Beacon beacon) {
        this.mBeacon = beacon;
        mAdvertisements = new ArrayList<>();
    }

    public Beacon getBeacon() {
        return mBeacon;
    }

    /**
     * Returns the live list, so callers add advertisements through it.
     */
    public List<Advertisement> getAdvertisements() {
        return mAdvertisements;
    }

    /**
     * Equality and hash use only the beacon, never the advertisement list. The hash therefore
     * stays stable inside a HashSet while advertisements are added.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScannedBeacon that = (ScannedBeacon) o;

        return mBeacon != null ? mBeacon.equals(that.mBeacon) : that.mBeacon == null;
    }

    @Override
    public int hashCode() {
        return mBeacon != null ? mBeacon.hashCode() : 0;
    }
}
