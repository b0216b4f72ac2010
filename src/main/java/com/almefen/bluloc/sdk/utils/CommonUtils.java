package com.almefen.bluloc.sdk.utils;

import com.almefen.bluloc.sdk.bluetooth.Advertisement;
import com.almefen.bluloc.sdk.bluetooth.storage.BleHolder;
import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.model.FEProximity;
import com.almefen.indoorpositioning.model.Location;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

    /**
     * Return the name of the sphere, described by href
     *
     * @param href the href of the object
     * @return sphere name
     */
    public static String getSphereNameOfHref(String href) {
        // "a/mySphere/b/Room/42" gives "mySphere"; fewer than four segments throws
        // ArrayIndexOutOfBoundsException. String.split drops trailing empty segments, so a
        // trailing slash does not shift the index.
        String[] split = href.split("/");
        return split[split.length - 4];
    }

    /**
     * Returns the class name of the hyperlink reference.
     *
     * @param href the href of the object
     * @return class name
     */
    public static String getClassNameOfHref(String href) {
        String[] split = href.split("/");
        // The same example gives "Room".
        return split[split.length - 2];
    }

    /**
     * Returns the unique id represented by the given href
     *
     * @param href the href of the object
     * @return the unique id
     */
    public static Long getIdOfHref(String href) {
        String[] split = href.split("/");
        // The last segment must parse as a long, else NumberFormatException.
        return Long.parseLong(split[split.length - 1]);
    }

    /**
     * Returns a unified id, represented by the given href
     *
     * @param href the href of the object
     * @return a unique id (relative unique to the sphere)
     */
    public static String getClassNameAndIdOfHref(String href) {
        String[] split = href.split("/");
        // The same example gives "Room/42".
        return split[split.length - 2] + "/" + split[split.length - 1];
    }


    public static String getHelperKey(Advertisement advertisement){
        return getHelperKey(advertisement.getProximityUuid(), advertisement.getMajor(), advertisement.getMinor());
    }

    public static String getHelperKey(FEFingerprint fingerprint){
        return getHelperKey(fingerprint.getUuid(), fingerprint.getMajor(), fingerprint.getMinor());
    }

    /**
     * The uuid, decimal major and minor joined by ':', e.g. "U:1:12"; both overloads build the
     * same key for the same beacon, so advertisements and fingerprints can be matched.
     */
    public static String getHelperKey(String uuid, long major, long minor) {
        return uuid
                + ":" + major
                + ":" + minor;
    }

    /**
     * simple LatLng distance calculation.
     */
    public static double getDistance(Location thisLatLng, Location nextLatLng) {
        // The provider names are only labels; distanceTo returns meters as a float.
        android.location.Location thisLcoation = new android.location.Location("thisLocation");
        thisLcoation.setLatitude(thisLatLng.getLatitude());
        thisLcoation.setLongitude(thisLatLng.getLongitude());

        android.location.Location nextLocation = new android.location.Location("nextLocation");
        nextLocation.setLatitude(nextLatLng.getLatitude());
        nextLocation.setLongitude(nextLatLng.getLongitude());
        return thisLcoation.distanceTo(nextLocation);
    }

    /**
     * simple LatLng distance calculation.
     */
    public static double getDistance(FELocation thisLatLng, FELocation nextLatLng) {
        android.location.Location thisLcoation = new android.location.Location("thisLocation");
        thisLcoation.setLatitude(thisLatLng.getLatitude());
        thisLcoation.setLongitude(thisLatLng.getLongitude());

        android.location.Location nextLocation = new android.location.Location("nextLocation");
        nextLocation.setLatitude(nextLatLng.getLatitude());
        nextLocation.setLongitude(nextLatLng.getLongitude());
        return thisLcoation.distanceTo(nextLocation);
    }


    /**
     * Input keys are ignored; results are keyed by helper key, and a later entry with the same key
     * replaces an earlier one.
     */
    public static Map<String, FEFingerprint> convertToMapOfFingerprints(Map<String, BleHolder> rawBleData) {
        Map<String, FEFingerprint> data = new HashMap<>();
        for (BleHolder bleHolder : rawBleData.values()) {
            Advertisement advertisement = bleHolder.getAdvertisement();
            FEFingerprint blData = CommonUtils.convertToFingerprint(bleHolder);
            data.put(CommonUtils.getHelperKey(advertisement), blData);
        }
        return data;
    }

    private static FEFingerprint convertToFingerprint(BleHolder bleHolder) {
        FEFingerprint singleFingerprint = new FEFingerprint();
        Advertisement advertisement = bleHolder.getAdvertisement();
        singleFingerprint.setUuid(advertisement.getProximityUuid());
        singleFingerprint.setMajor(advertisement.getMajor());
        singleFingerprint.setMinor(advertisement.getMinor());
        singleFingerprint.addProximityValue(CommonUtils.getProximity(advertisement.getTxPower(), bleHolder.getLastRssi()));
        singleFingerprint.setLastRssi(bleHolder.getLastRssi());
        singleFingerprint.setWindowedRssi((int) bleHolder.getWindowedRssi());
        // This is the time of conversion, not of the last sighting.
        singleFingerprint.setTimestamp(new Date());
        singleFingerprint.setAddress(bleHolder.getAddress());
        singleFingerprint.setChargeState(advertisement.getBatteryState());
        return singleFingerprint;
    }

    private static FEProximity.ProximityEnum getProximity(int txPower, double rssi) {
        double distance = rssiToDistance(txPower, rssi);
        return getProximity(distance);
    }

    /**
     * An rssi of 0 means no reading and yields -1, which maps to UNKNOWN. With txPower -59, rssi
     * -50 gives ratio 0.847 and 0.847^10 ≈ 0.19 m (IMMEDIATE); rssi -65 gives ratio 1.10 and
     * 0.89976 * 1.10^7.7095 + 0.111 ≈ 2.0 m (NEAR).
     */
    private static double rssiToDistance(int txPower, double rssi) {

        if(rssi == 0){
            return -1.0;
        }

        double ratio = rssi*1.0/(txPower);
        if (ratio < 1.0) {
            return Math.pow(ratio,10);
        }
        else {
            double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            return accuracy;
        }
    }

    private static FEProximity.ProximityEnum getProximity(double distance) {
        if(distance < 0){
            return FEProximity.ProximityEnum.UNKNOWN;
        }
        if(distance > 0 && distance < 0.5){
            return FEProximity.ProximityEnum.IMMEDIATE;
        }
        if(distance >= 0.5 && distance < 3){
            return FEProximity.ProximityEnum.NEAR;
        }
        return FEProximity.ProximityEnum.FAR;
    }

    public static String trunc(double v, int numDigitsAfterComma) {
        String t = String.valueOf(v);
        t = t.substring(0, Math.min(t.length(), (t.indexOf('.') + 1 + numDigitsAfterComma)));
        return t;
    }

    /**
     * Pads passwords shorter than 4 characters with underscores.
     * @param password The password to correct
     * @return A password at least 4 characters long
     */
    public static String correctPassword(String password) {
        // "ab" becomes "ab__"; passwords of four or more characters are returned unchanged.
        if (password.length() < 4) {
            for (int i = password.length(); i < 4; i++) {
                password += "_";
            }
        }

        return password;
    }
}
