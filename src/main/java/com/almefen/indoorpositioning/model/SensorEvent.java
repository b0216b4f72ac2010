package com.almefen.indoorpositioning.model;

/**
 * Bundles sensor event information. Does not refer to an actual sensor. The type information has
 * to be received from an external source.
 *
 */

public final class SensorEvent {
    public final float[] data;
    public int accuracy;
    public long timestamp;
    public int type;

    /**
     * The data length is fixed here. A negative size throws NegativeArraySizeException.
     */
    public SensorEvent(int size) {
        data = new float[size];
    }
}
