/*
 * Records one received beacon advertisement: the identifier triple from BeaconIdentifier plus
 * signal strength, transmit power, battery state and a millisecond timestamp. The timestamp is set
 * from the wall clock at construction and can be overwritten later, while the other readings stay
 * 0 until set.
 */
package com.almefen.indoorpositioning.model;

/**
 * Holds the advertisement of a beacon. Has an advertisement date and time.
 *
 */

public class Advertisement extends BeaconIdentifier {

    private int mRssi;
    private int mTxPower;
    private int mBatteryState;
    private long mTimestamp;

    public Advertisement(String proximityUuid, int major, int minor) {
        super(proximityUuid, major, minor);
        setTimestampNow();
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    public int getTxPower() {
        return mTxPower;
    }

    public void setTxPower(int txPower) {
        mTxPower = txPower;
    }

    public int getBatteryState() {
        return mBatteryState;
    }

    public void setBatteryState(int batteryState) {
        mBatteryState = batteryState;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestampNow() {
        setTimestamp(System.currentTimeMillis());
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    @Override
    public int hashCode() {
        // Equality and hashing ignore the readings and the timestamp, so two advertisements from
        // the same beacon at different times are equal, and a HashSet keeps only one of them.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
}
