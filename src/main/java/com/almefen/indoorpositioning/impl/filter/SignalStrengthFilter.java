package com.almefen.indoorpositioning.impl.filter;

import com.almefen.indoorpositioning.input.InputFilter;
import com.almefen.indoorpositioning.model.Advertisement;

/**
 * This filter is used to filter advertisement items,
 * whose signal strengths are out of a specific range.
 */
public class SignalStrengthFilter extends InputFilter<Advertisement> {

    /**
     * The default value for the maximum signal strength.
     */
    public static final int DEFAULT_MAX_SIGNAL_STRENGTH = 0;
    /**
     * The default value for the minimum signal strength.
     */
    public static final int DEFAULT_MIN_SIGNAL_STRENGTH = -85;

    /**
     * The actual maximum signal strength value to use in the filtering process
     */
    private int mMax;

    /**
     * The actual minimum signal strength value to use in the filtering process
     */
    private int mMin;

    /**
     * Constructs a filter with filtering values of -85 to 0.
     */
    public SignalStrengthFilter() {
        // Delegates so that the Advertisement input type is set in one place.
        this(DEFAULT_MIN_SIGNAL_STRENGTH,DEFAULT_MAX_SIGNAL_STRENGTH);
    }

    /**
     * Constructs a filter with max and min values
     * @param min min value of signal strength
     * @param max max value of signal strength
     */
    public SignalStrengthFilter(int min, int max) {
        super(Advertisement.class);
        this.mMin = min;
        this.mMax = max;
    }

    public void setMaxSignalStrength(int maxSignalStrength){
        this.mMax = maxSignalStrength;
    }

    public void setMinSingalStrength(int minSignalStrength){
        this.mMin = minSignalStrength;
    }

    @Override
    protected boolean filter(Advertisement advertisement){
       // Both bounds are inclusive. With the defaults an RSSI of -85 or 0 passes, while -86 or 1
       // is dropped. If min exceeds max, every advertisement is dropped.
       return advertisement.getRssi() < mMin || advertisement.getRssi() > mMax;
    }
}
