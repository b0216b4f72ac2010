/*
 * Identifies a beacon by its proximity UUID, major and minor numbers, which are fixed at
 * construction and drive equality, hashing and the string form, so subclasses inherit value
 * equality over these three fields.
 */
package com.almefen.indoorpositioning.model;

/**
 * This identifies a beacon via the beacon's proximity id (major, minor, uuid)
 *
 */

public abstract class BeaconIdentifier {

    private final String mUuid;
    private final int mMajor;
    private final int mMinor;
    /**
     * Lazily cached hash where 0 means not yet computed, so a triple whose hash is 0 is recomputed
     * on every call.
     */
    private int mHashcode;

    public BeaconIdentifier(String proximityUuid, int major, int minor) {
        this.mUuid = proximityUuid;
        this.mMajor = major;
        this.mMinor = minor;
    }

    public String getUuid() {
        return mUuid;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so instances of two different subclasses are never equal even with
        // the same triple.
        if (o == null || getClass() != o.getClass()) return false;

        BeaconIdentifier that = (BeaconIdentifier) o;

        if (getMajor() != that.getMajor()) return false;
        if (getMinor() != that.getMinor()) return false;
        return getUuid() != null ? getUuid().equals(that.getUuid()) : that.getUuid() == null;
    }

    @Override
    public int hashCode() {
        if (mHashcode == 0) {
            mHashcode = getUuid() != null ? getUuid().hashCode() : 0;
            mHashcode = 31 * mHashcode + getMajor();
            mHashcode = 31 * mHashcode + getMinor();
        }
        return mHashcode;
    }

    @Override
    public String toString() {
        // No separators: UUID "u" with major 1 and minor 23, and with major 12 and minor 3, both
        // give "u123".
        return mUuid + mMajor + mMinor;
    }
}
