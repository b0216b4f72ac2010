/*
 * Mutable position fix of latitude, longitude, floor and an accuracy score, stamped with the
 * wall-clock time whenever a position is set. The shorter setPosition overloads fill in the
 * unknown-floor and unknown-accuracy sentinels and delegate to the four-argument form.
 */
package com.almefen.indoorpositioning.model;

/**
 * Hold position data (i.e., latitude, longitude and floor).
 *
 */

public class Location {

    public static final int UNKNOWN_FLOOR = Integer.MIN_VALUE;
    public static final int UNKNOWN_ACCURACY = -1; // 0 to 100 for valid values

    private long mTimestamp;
    private double mLatitude;
    private double mLongitude;
    private int mFloor;
    private int mAccuracy;

    public void setPosition(double latitude, double longitude) {
        setPosition(latitude, longitude, Location.UNKNOWN_FLOOR);
    }

    public void setPosition(double latitude, double longitude, int floor) {
        setPosition(latitude, longitude, floor, Location.UNKNOWN_ACCURACY);
    }

    public void setPosition(double latitude, double longitude, int floor, int accurracy) {
        // The timestamp tracks the last setPosition call; calling setAccuracy on its own does not
        // change it.
        mTimestamp = System.currentTimeMillis();
        mLatitude = latitude;
        mLongitude = longitude;
        mFloor = floor;
        setAccuracy(accurracy);
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getFloor() {
        return mFloor;
    }

    public void setAccuracy(int accuracy) {
        // Clamped to -1..100, so 150 becomes 100 and -5 becomes -1, the unknown-accuracy sentinel.
        mAccuracy = Math.max(-1, Math.min(100, accuracy));
    }

    public int getAccuracy() {
        return mAccuracy;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
