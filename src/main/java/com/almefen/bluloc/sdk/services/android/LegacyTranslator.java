/*
 * Converts the newer FE model objects into the deprecated types used by the legacy receiver API,
 * building new objects field by field. OverallScanResult's getters call the list and location
 * methods here, so each call there yields fresh copies.
 */
package com.almefen.bluloc.sdk.services.android;

import com.almefen.bluloc.sdk.model.BlDeviceAction;
import com.almefen.bluloc.sdk.model.BluLoc;
import com.almefen.bluloc.sdk.model.BlulocLocation;
import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.model.FEProximity;
import com.almefen.bluloc.sdk.model.FEScanResult;
import com.almefen.bluloc.sdk.model.SingleBlulocFingerprint;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Legacy class for backwards compatibility
 * @deprecated
 */
@Deprecated
public class LegacyTranslator {
    /**
     * The action lists are converted to BlDeviceAction copies, and the location is stored as is.
     * The fingerprint argument is the map itself, so the BlFingerprint overload of
     * setCurrentFingerprint in OverallScanResult is not the one called.
     */
    public static OverallScanResult transform(FEScanResult scanResult) {
        List<BlDeviceAction> actionsTriggered = transform(scanResult.getActionsTriggerd());
        List<BlDeviceAction> actionsScheduled = transform(scanResult.getScheduledActions());
        OverallScanResult result = new OverallScanResult(actionsTriggered, actionsScheduled);
        result.setCurrentFingerprint(scanResult.getCurrentFingerprints());
        result.setLocation(scanResult.getLocation());
        return result;
    }

    /**
     * A null list gives an empty Vector. Order is preserved, and only latitude, longitude and
     * floor are copied.
     */
    public static Vector<BlulocLocation> transformLocations(List<? extends FELocation> locations) {
        Vector<BlulocLocation> result = new Vector<>();

        if (locations != null) {
            for (FELocation location : locations) {
                result.add(new BlulocLocation(location.getLatitude(), location.getLongitude(), location.getFloor()));
            }
        }

        return result;
    }

    /**
     * A null list gives an empty list. Each action's originating FEBluloc is rebuilt as a BluLoc
     * with its position, href, indoor-navigation flag and event counts, then wrapped with the
     * action's own fields, so every action needs an originating bluloc.
     */
    public static List<BlDeviceAction> transform(List<? extends FEDeviceAction> actions) {
        List<BlDeviceAction> result = new ArrayList<>();

        if(actions != null) {
            for(FEDeviceAction action : actions) {
                FEBluloc bluloc = action.getOriginatingBluloc();
                BluLoc oldBluloc = new BluLoc(bluloc.getName(), bluloc.getUuid(), bluloc.getMajor(), bluloc.getMinor(), bluloc.getId());
                oldBluloc.setLatitude(bluloc.getLatitude());
                oldBluloc.setLongitude(bluloc.getLongitude());
                oldBluloc.setFloor(bluloc.getFloor());
                oldBluloc.setHref(bluloc.getHref());
                oldBluloc.setUseForIndoorNavigation(bluloc.isUseForIndoorNavigation());
                oldBluloc.setCountForEventType(bluloc.getCountForEventType());
                result.add(new BlDeviceAction(action.getId(), action.getParameter(), action.getType(), action.getName(), action.getPlainDescription(), action.getActivity(), oldBluloc, action.getDwellingTime()));
            }
        }

        return result;
    }

    /**
     * Null in gives null out, unlike the list methods, which return empty collections.
     */
    public static BlulocLocation transform(FELocation source) {
        return source != null ? new BlulocLocation(source.getLatitude(), source.getLongitude(), source.getFloor()) : null;
    }

    public static SingleBlulocFingerprint transform(FEFingerprint fingerprint) {
        SingleBlulocFingerprint result = new SingleBlulocFingerprint();
        result.setAddress(fingerprint.getAddress());
        result.setChargeState(fingerprint.getChargeState());
        result.setMinor(fingerprint.getMinor());
        result.setMajor(fingerprint.getMajor());
        result.setLastRssi(fingerprint.getLastRssi());
        result.setTimestamp(fingerprint.getTimestamp());
        result.setUuid(fingerprint.getUuid());
        result.setWindowedRssi(fingerprint.getWindowedRssi());

        // Each stored integer is mapped through ProximityEnum.getProximity in history order. The
        // fingerprint and its history must not be null.
        for (Integer proximity : fingerprint.getProximityHistory()) {
            result.addProximityValue(FEProximity.ProximityEnum.getProximity(proximity));
        }

        return result;
    }
}
