/*
 * Turns each proximity scan into action triggers and one overall status report. The scan is
 * filtered, given the latest location, reported for battery status, and merged into a sliding
 * history of fingerprints keyed like the scan. For each history entry with a known bluloc, the
 * controller is asked about every proximity step between the last and the new value, and the
 * results are collected. Entries whose proximity is then UNKNOWN are dropped, and the result goes
 * to the gateway. The history and the controller persist across calls; the constructor subscribes
 * to dependency changes so both are reset when scanning stops.
 */
package com.almefen.bluloc.sdk.services.core;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.model.FEProximity;
import com.almefen.bluloc.sdk.model.FEScanResult;
import com.almefen.bluloc.sdk.model.intern.ActionActivityEnum;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.utils.filter.FilterProcessor;
import com.almefen.bluloc.sdk.utils.filter.impl.UnknownBlulocFilter;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.dependencies.IDependencyChangedListener;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class FingerprintProcessor implements IDependencyChangedListener {

    /**
     * A concurrent map, which lets removeAllBluLocWithRangeUnknown remove entries while iterating
     * the key set.
     */
    private ConcurrentHashMap<String, FEFingerprint> fingerprintHistory = new ConcurrentHashMap<String, FEFingerprint>();
    private ActionTriggerController actionTriggerController = new ActionTriggerController();

    public FingerprintProcessor() {
        DependencyManager.getInstance().addDependenciesChangedListener(this);
    }

    public void process(Gateway gateway, Map<String, FEFingerprint> currentScan) {
        // A null scan does nothing, not even a status notification.
        if (currentScan != null) {
            final FEScanResult scanResult = new FEScanResult();
            scanResult.setCurrentFingerprint(currentScan);
            FilterProcessor.filterValues(currentScan, new UnknownBlulocFilter());

            scanResult.setLocation(calculateLocation());

            //send battery status
            ServiceHelper.getAnalyticsService().sendBatteryStatus(currentScan);

            // History is merged before triggers are computed, so each fingerprint's current and
            // last proximity include this scan.
            addCurrentScanToHistory(currentScan, fingerprintHistory);

            for (FEFingerprint fingerPrint : fingerprintHistory.values()) {
                FEBluloc bluloc = ServiceHelper.getDataService().loadBluloc(fingerPrint);
                if (bluloc != null) {
                    int start, end;
                    int newProximity = fingerPrint.getProximity().getVal();
                    int oldProximity = fingerPrint.getLastProximity().getVal();
                    // Example: new 1 and old 3 give start 1, end 3 and ENTERING, so steps 1 and 2
                    // are triggered. A higher new value gives LEAVING, and equal values trigger
                    // nothing.
                    start = newProximity < oldProximity ? newProximity : oldProximity;
                    end = newProximity < oldProximity ? oldProximity : newProximity;
                    ActionActivityEnum activity = newProximity < oldProximity ? ActionActivityEnum.ENTERING : ActionActivityEnum.LEAVING;
                    for (int i = start; i < end; i++) {
                        scanResult.add(actionTriggerController.onProximityChanged(gateway, bluloc, FEProximity.ProximityEnum.getProximity(i), activity));
                    }
                }
            }
            //remove and cleanup
            removeAllBluLocWithRangeUnknown(fingerprintHistory);

            gateway.notifyInfo(ResponseCode.INFO_NEW_OVERALL_STATUS, null, scanResult);

        }
    }

    /**
     * Method that adds the scan result to sliding window (fingerprintHistory).
     *
     * @param scanresult     current scanresult that will be added to history window
     * @param fingerprintMap map that takes the history window
     */
    private void addCurrentScanToHistory(Map<String, FEFingerprint> scanresult, Map<String, FEFingerprint> fingerprintMap) {
        Iterator<String> iterator = scanresult.keySet().iterator();
        // add new blulocs or new proximity values to the fingerprintMap
        while (iterator.hasNext()) {
            String key = iterator.next();
            // New keys take the scanned fingerprint object itself; known keys keep their object
            // and get the new proximity appended.
            if (!fingerprintMap.containsKey(key)) { //insert blulocs not yet in history
                fingerprintMap.put(key, scanresult.get(key));
            } else {
                FEFingerprint oldFingerprint = fingerprintMap.get(key);
                // insert new value
                oldFingerprint.addProximityValue(scanresult.get(key).getProximity());

            }
        }

        iterator = fingerprintMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Keys missing from this scan get UNKNOWN appended, so an unseen bluloc still records
            // a value this round.
            if (!scanresult.containsKey(key)) {
                FEFingerprint oldFingerprint = fingerprintMap.get(key);
                oldFingerprint.addProximityValue(FEProximity.ProximityEnum.UNKNOWN);
            }
        }
    }

    public FELocation calculateLocation() {
        FELocation location = ServiceHelper.getPositioningService().getLatestLocation();
        // A null location is returned as is and not reported.
        if (location != null) {
            ServiceHelper.getAnalyticsService().sendLocationUpdate(location);
        }
        return location;
    }

    /**
     * Method to remove all blulocs in scanresult map with range unknown.
     *
     * @param scanresult initial populated hashmap including all scanned blulocs
     */
    private void removeAllBluLocWithRangeUnknown(Map<String, FEFingerprint> scanresult) {
        //remove blulocs
        Set<String> keys = scanresult.keySet();
        for (String key : keys) {
            FEFingerprint print = scanresult.get(key);
            // Entries with a null fingerprint are skipped; the rest are removed only when their
            // proximity equals UNKNOWN.
            if (print != null && print.getProximity().equals(FEProximity.ProximityEnum.UNKNOWN)) {
                scanresult.remove(key);
            }
        }
    }

    @Override
    public void onConnectionDependenciesAdded(Integer dependency, boolean isNew) {

    }

    @Override
    public void onConnectionDependenciesRemoved(Integer dependency, boolean isNew) {
        // Only the Scanning dependency matters. Losing it empties the history and cancels pending
        // actions, so the next scan starts without old proximities.
        if (dependency.intValue() == SdkStatus.Scanning.ordinal()) {
            fingerprintHistory.clear();
            actionTriggerController.cancelAllActions();
        }
    }
}
