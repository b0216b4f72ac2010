package com.almefen.bluloc.sdk.model;

import java.io.Serializable;

/**
 * proximity model representation
 */
@Deprecated
public class BlProximity implements Serializable {

    /**
     * the id representing this {@link BlProximity}
     */
    public static final long BEACON_PROXIMTY_ID = 1010;

    /**
     * the key of the beacon distance
     */
    public static final String BEACON_DISTANCE = "bl_beacon_distance";

    public static enum ProximityEnum {

        /**
         * mapping to the proximity in iBeacon
         */
        IMMEDIATE(1),

        /**
         * mapping to the proximity in iBeacon
         */
        NEAR(2),
        /**
         * mapping to the proximity in iBeacon
         */
        FAR(3),
        /**
         * mapping to the proximity in iBeacon
         */
        UNKNOWN(4);

        /**
         * Always overwritten by the constructor; every constant has a value from 1 to 4.
         */
        private int val = 0;

        ProximityEnum(int val){
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        /**
         * Any value other than 1 to 3, such as 0, falls back to UNKNOWN instead of throwing,
         * unlike ItemStatus.getEnum.
         */
        public static ProximityEnum getProximity(int val){
            for (ProximityEnum proximityEnum : ProximityEnum.values()){
                if (proximityEnum.getVal() == val) {
                    return proximityEnum;
                }
            }
            return ProximityEnum.UNKNOWN;
        }
    }

}
