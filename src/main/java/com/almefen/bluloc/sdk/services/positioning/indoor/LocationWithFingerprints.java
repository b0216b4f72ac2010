/*
 * Builds a Location that also carries one FEFingerprint per beacon in a processing item. Each
 * fingerprint records the beacon's identity, its averaged RSSI and battery state, its creation
 * time and whether it was among the beacons used for the position. Lombok's @Data adds the
 * accessors, equals, hashCode and toString.
 */
package com.almefen.bluloc.sdk.services.positioning.indoor;

import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.indoorpositioning.model.Advertisement;
import com.almefen.indoorpositioning.model.Location;
import com.almefen.indoorpositioning.model.ProcessingItem;
import com.almefen.indoorpositioning.model.ScannedBeacon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.Data;

/**
 * Provides a location together with the fingerprints of the scanned beacons.
 */
@Data
public class LocationWithFingerprints extends Location {

    /* fingerprints built from the advertisements of the scanned beacons */
    private List<FEFingerprint> fingerprints;

    public LocationWithFingerprints(ProcessingItem processingItem, Set<ScannedBeacon> forLocationUsedBeacons) {
        // Only the fingerprints are set here; the caller sets the position afterwards, as
        // TriangulationLocationCalculatorWithFloor does with setPosition.
        fingerprints = convert(processingItem, forLocationUsedBeacons);
    }

    private List<FEFingerprint> convert(Set<ScannedBeacon> setOfBeacons, Set<ScannedBeacon> forLocationUsedBeacons) {
        List<FEFingerprint> result = new ArrayList<>();
        for (ScannedBeacon beacon : setOfBeacons) {
            FEFingerprint fingerprint = new FEFingerprint();
            fingerprint.setUuid(beacon.getBeacon().getUuid());
            fingerprint.setMajor(beacon.getBeacon().getMajor());
            fingerprint.setMinor(beacon.getBeacon().getMinor());
            fingerprint.setWindowedRssi(calcWindowsRssi(beacon.getAdvertisements()));
            fingerprint.setChargeState(calcWindowedBatteryState(beacon.getAdvertisements()));
            fingerprint.setTimestamp(new Date());
            // Membership goes through the set's contains, so it relies on ScannedBeacon's equals
            // and hashCode.
            fingerprint.setUsedForPositioning(forLocationUsedBeacons.contains(beacon));
            result.add(fingerprint);
        }
        return result;
    }

    private List<FEFingerprint> convert(ProcessingItem processingItem, Set<ScannedBeacon> forLocationUsedBeacons) {
        return convert(processingItem.scannedBeacons, forLocationUsedBeacons);
    }

    /**
     * Integer mean that truncates toward zero: -60 and -65 sum to -125 and give -62. After the
     * calculator's averaging each beacon holds one advertisement, so the mean is simply that
     * value.
     */
    private int calcWindowsRssi(List<Advertisement> advertisements) {
        int result = 0;
        for (Advertisement advertisement : advertisements) {
            result += advertisement.getRssi();
        }
        return (result / advertisements.size());
    }

    private int calcWindowedBatteryState(List<Advertisement> advertisements) {
        int result = 0;
        for (Advertisement advertisement : advertisements) {
            result += advertisement.getBatteryState();
        }
        return (result / advertisements.size());
    }

}
