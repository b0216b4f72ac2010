package com.almefen.indoorpositioning.model;

/**
 * A known beacon: its ids and its physical properties (floor, position, use for positioning).
 * Equality stays by ids only, as the properties may change while it is kept in a set.
 */
public class Beacon extends BeaconIdentifier {

    private int mFloor;
    private double mLatitude;
    private double mLongitude;
    private boolean mUseForIndoorNavigation;

    public Beacon(String proximityUuid, int major, int minor) {
        super(proximityUuid, major, minor);
    }

    public int getFloor() {
        return mFloor;
    }

    public void setFloor(int floor) {
        this.mFloor = floor;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public boolean isUseForIndoorNavigation() {
        return mUseForIndoorNavigation;
    }

    public void setUseForIndoorNavigation(boolean useForIndoorNavigation) {
        this.mUseForIndoorNavigation = useForIndoorNavigation;
    }
}
