/*
 * Checks two CommonUtils helpers: the proximity band that convertToMapOfFingerprints gives a
 * beacon holder from a single RSSI reading, and the digits that trunc keeps.
 */
package com.almefen.bluloc.sdk.utils;

import com.almefen.bluloc.sdk.SdkHarness;
import com.almefen.bluloc.sdk.bluetooth.Advertisement;
import com.almefen.bluloc.sdk.bluetooth.storage.BleHolder;
import com.almefen.bluloc.sdk.bluetooth.storage.weighting.MeanWeighting;
import com.almefen.bluloc.sdk.model.FEProximity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /**
     * Builds a holder for one iBeacon advertisement with mean weighting and a single scan, so the
     * band rests on that one reading. It then converts the holder and reads the proximity of the
     * only fingerprint in the result.
     */
    private static FEProximity.ProximityEnum proximityAt(int rssi) {
        BleHolder holder = new BleHolder("00:11:22:33:00:01", Advertisement.parse(SdkHarness.iBeacon(1, 1)));
        holder.setweighting(new MeanWeighting());
        holder.addRSSIScan(rssi);
        return CommonUtils.convertToMapOfFingerprints(Collections.singletonMap("a", holder)).values().iterator().next().getProximity();
    }

    @Test
    public void proximityBandsFollowTheDistanceFromRssiAndTxPower() {
        // tx power -59 dBm: under 0.5 m immediate, under 3 m near, else far; no reading is unknown
        assertEquals(FEProximity.ProximityEnum.IMMEDIATE, proximityAt(-50));
        assertEquals(FEProximity.ProximityEnum.NEAR, proximityAt(-65));
        assertEquals(FEProximity.ProximityEnum.FAR, proximityAt(-80));
        assertEquals(FEProximity.ProximityEnum.UNKNOWN, proximityAt(0));
    }

    @Test
    public void truncKeepsTheDigitsAskedFor() {
        // The result is compared as a string, so the expected text fixes both the digits kept and
        // their format.
        assertEquals("3.14", CommonUtils.trunc(3.14159, 2));
        assertEquals("48.137", CommonUtils.trunc(48.13705, 3));
    }
}
