/*
 * Wires a fixed indoor positioning pipeline and matches raw advertisements to known beacons. Each
 * advertisement reaches the matcher, which first cleans the supplied beacon list. It then looks up
 * a persisted beacon with the same UUID, major and minor, and appends the advertisement to a
 * ScannedBeacon kept in scannedBeacons under that key. The preparer emits a ProcessingItem at most
 * about once per second, and its clean-up step drops advertisements older than one scan period.
 * The processing stage is configured with TriangulationLocationCalculatorWithFloor, and the
 * remaining methods read and write positioning preferences through the data service.
 */
package com.almefen.bluloc.sdk.services.positioning.indoor;

import android.content.Context;

import com.almefen.bluloc.sdk.bluetooth.BlePeriodicalScanner;
import com.almefen.bluloc.sdk.model.intern.FEWaypoint;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.indoorpositioning.IndoorPositioningPipeline;
import com.almefen.indoorpositioning.input.InputFilter;
import com.almefen.indoorpositioning.input.InputMatcher;
import com.almefen.indoorpositioning.input.InputPipeline;
import com.almefen.indoorpositioning.input.InputPreparer;
import com.almefen.indoorpositioning.model.Advertisement;
import com.almefen.indoorpositioning.model.Beacon;
import com.almefen.indoorpositioning.model.ProcessingItem;
import com.almefen.indoorpositioning.model.ScannedBeacon;
import com.almefen.indoorpositioning.model.SensorEvent;
import com.almefen.indoorpositioning.processing.PreProcessor;
import com.almefen.indoorpositioning.processing.ProcessingPipeline;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IndoorPositioningPipelineManager {
    private static final String PREFS_LIMIT_TO_DISTANCE_ENABLED_KEY = "LimitToDistanceEnabled";
    private static final boolean PREFS_LIMIT_TO_DISTANCE_ENABLED_DEFAULT_VALUE = true;
    private static final String PREFS_LIMIT_TO_DISTANCE_THRESHOLD_KEY = "LimitToDistanceThreshold";
    private static final double PREFS_LIMIT_TO_DISTANCE_THRESHOLD_DEFAULT_VALUE = 1.7;
    private static final String PREFS_PATH_SNAPPING_KEY = "PathSnapping";
    private static final boolean PREFS_PATH_SNAPPING_DEFAULT_VALUE = false;
    /**
     * Scanned beacons keyed by "uuid:major:minor". An entry is created on the first matching
     * advertisement and then reused, so one ScannedBeacon collects advertisements across calls.
     */
    private HashMap<String, ScannedBeacon> scannedBeacons = new HashMap<>();
    /**
     * Built once per manager. Because the executor's queue is unbounded, the JDK pool never grows
     * past one worker: with zero core threads it starts a single thread when none is running, and
     * it adds threads only when the queue refuses a task.
     */
    private IndoorPositioningPipeline pipeline = new IndoorPositioningPipeline.Builder().withInputPipeline(
            new InputPipeline.Builder()
                    .withFilters(
                            new InputFilter<Advertisement>(Advertisement.class) {
                                @Override
                                protected boolean filter(Advertisement advertisement) {
                                    //no filtering
                                    return false;
                                }
                            })
                    .withMatcher(
                            new InputMatcher() {
                                @Override
                                protected ScannedBeacon matchBeacon(List<Beacon> beaconList, Advertisement advertisement) {
                                    // Delegates to the outer method so that matching can read and
                                    // update the manager's scannedBeacons map.
                                    return getScannedBeacon(beaconList, advertisement);
                                }
                            })
                    .withPreparer(new InputPreparer() {
                        // Minimum gap in milliseconds between two emitted processing items,
                        // measured against wall-clock time.
                        private static final long MIN_PROCESSING_GAP = 1000;
                        // Time of the last emitted item; starting at zero lets the very first call
                        // pass.
                        private long lastProcessing = 0;

                        @Override
                        protected ProcessingItem prepareProcessing(Set<ScannedBeacon> scannedBeacons,
                                                                   List<SensorEvent> sensorEvents) {
                            ProcessingItem result = null;
                            long now = new Date().getTime();
                            // The comparison is strict: with lastProcessing 5000, a call at 6000
                            // returns null and a call at 6001 builds an item. Calls inside the gap
                            // return null, so no item is produced for them.
                            if ((lastProcessing + MIN_PROCESSING_GAP) < now) {
                                lastProcessing = now;
                                result = new ProcessingItem();
                                result.addScannedBeacon(scannedBeacons);

                            }
                            return result;
                        }

                        @Override
                        protected void onCleanIntermediate(Set<ScannedBeacon> scannedBeacons,
                                                           List<SensorEvent> sensorEvents) {
                            super.onCleanIntermediate(scannedBeacons, sensorEvents);
                            // An advertisement counts as stale once a full scan period has passed
                            // since its timestamp.
                            long scanPeriod = BlePeriodicalScanner.getScanPeriod();
                            long now = System.currentTimeMillis();
                            List<ScannedBeacon> toDeleteScannedBeacons = new ArrayList<>();
                            Iterator<Advertisement> iterator = null;
                            for (ScannedBeacon scannedBeacon : scannedBeacons) {
                                List<Advertisement> toDeleteAdvertisements = new ArrayList<>();
                                iterator = scannedBeacon.getAdvertisements().iterator();
                                while (iterator.hasNext()) {
                                    Advertisement advertisement = iterator.next();
                                    // With scanPeriod 2000 and now 10000, timestamp 8000 is
                                    // removed (10000 <= 10000) and timestamp 8001 is kept.
                                    if ((advertisement.getTimestamp() + scanPeriod) <= now) {
                                        toDeleteAdvertisements.add(advertisement);
                                    }
                                }
                                // Removal happens after the scan because removing from a standard
                                // collection while a for-each or iterator walks it can throw
                                // ConcurrentModificationException.
                                iterator = toDeleteAdvertisements.iterator();
                                while (iterator.hasNext()) {
                                    Advertisement advertisement = iterator.next();
                                    scannedBeacon.getAdvertisements().remove(advertisement);
                                }

                                // A beacon left with no advertisements is collected and removed
                                // from the set in a second loop, for the same reason.
                                if (scannedBeacon.getAdvertisements().size() == 0) {
                                    toDeleteScannedBeacons.add(scannedBeacon);
                                }
                            }
                            for (ScannedBeacon scannedBeacon : toDeleteScannedBeacons) {
                                scannedBeacons.remove(scannedBeacon);
                            }
                        }

                    })

                    .build())
            .withProcessingPipeline(
                    new ProcessingPipeline.Builder()
                            .withPreprocessors(
                                    new PreProcessor() {
                                        @Override
                                        protected void preprocess(ProcessingItem processingItem) {
                                            //no preprocessing
                                        }
                                    }
                            )
                            .withCalculator(
                                    new TriangulationLocationCalculatorWithFloor()
                            )
                            .build()
            )
            .withExecutor(new ThreadPoolExecutor(0, 20, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>()))
            .build();

    public IndoorPositioningPipelineManager(Context context) {
    }

    public IndoorPositioningPipeline getPipeline() {
        return pipeline;
    }

    public void addObserver(Observer observer) {
        pipeline.addObserver(observer);
    }

    private ScannedBeacon getScannedBeacon(List<Beacon> beaconList, Advertisement advertisement) {
        // The beacon list is rewritten in place before the lookup, so the caller's list loses
        // duplicates and any beacon not flagged for indoor navigation.
        cleanUpBeaconList(beaconList);
        Beacon beacon = findBeacon(beaconList, advertisement);
        String key = advertisement.getUuid() + ":" + advertisement.getMajor() + ":" + advertisement.getMinor();
        if (beacon != null) {
            if (!scannedBeacons.containsKey(key)) {
                scannedBeacons.put(key, new ScannedBeacon(beacon));
            }

            ScannedBeacon result = scannedBeacons.get(key);
            // Floor, coordinates and the navigation flag are copied from the current list on every
            // match, so a reused entry follows changes to the beacon data while keeping its
            // advertisements.
            updateData(result, beacon);

            result.getAdvertisements().add(advertisement);
            return result;
        }

        // unknown beacon: previously scanned entry or null
        return scannedBeacons.get(key);
    }

    /**
     * Collapses entries that share UUID, major and minor, then keeps only those flagged for indoor
     * navigation. When a key repeats, the later beacon in the list replaces the earlier one. The
     * rebuilt list follows HashMap order, not the original order.
     */
    private void cleanUpBeaconList(List<Beacon> beaconList) {
        // merge possible double same beacons to one.
        Map<String, Beacon> temp = new HashMap<>();
        Iterator<Beacon> iterator = beaconList.iterator();
        while (iterator.hasNext()) {
            Beacon b = iterator.next();
            temp.put(b.getUuid() + ":" + b.getMajor() + ":" + b.getMinor(), b);
        }

        // The list is cleared only after the map holds every entry, since from here on the map is
        // the sole copy.
        beaconList.clear();

        // add only beacons used for indoor navigation to the list
        iterator = temp.values().iterator();
        while(iterator.hasNext()) {
            Beacon b = iterator.next();
            if (b.isUseForIndoorNavigation()) {
                beaconList.add(b);
            }
        }

    }

    /**
     * Only floor, latitude, longitude and the navigation flag are copied. UUID, major and minor
     * already match, because the entry was created under that same key.
     */
    private void updateData(ScannedBeacon destination, Beacon source) {
        destination.getBeacon().setFloor(source.getFloor());
        destination.getBeacon().setLatitude(source.getLatitude());
        destination.getBeacon().setLongitude(source.getLongitude());
        destination.getBeacon().setUseForIndoorNavigation(source.isUseForIndoorNavigation());
    }

    /**
     * Returns the first beacon whose UUID, major and minor equal the advertisement's, but only if
     * the data service also holds a stored record for that identity; otherwise it returns null.
     * The loop stops at the first identity match whether or not a record exists, so a later
     * duplicate is never tried, and cleanUpBeaconList has already removed such duplicates.
     */
    private Beacon findBeacon(List<Beacon> beaconList, Advertisement advertisement) {
        Iterator<Beacon> iterator = beaconList.iterator();
        Beacon beacon;
        Beacon result = null;
        while (iterator.hasNext()) {
            beacon = iterator.next();
            if (beacon.getUuid().equals(advertisement.getUuid()) &&
                    beacon.getMajor() == advertisement.getMajor() &&
                    beacon.getMinor() == advertisement.getMinor()) {
                // beacon exists, check persisted one
                if (ServiceHelper.getDataService().loadBluloc(advertisement.getUuid(),
                        beacon.getMajor(),
                        beacon.getMinor()) != null) {
                    result =  beacon;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Static, so it can be called without a manager. The preference is written only if at least
     * one waypoint is stored, and the return value tells the caller whether it was written; with
     * no waypoints the old setting stays in place.
     */
    public static boolean setPathSnapping(boolean pathSnapping) {
        Map<String, FEWaypoint> waypoints = ServiceHelper.getDataService().loadModels(FEWaypoint.class);
        if (waypoints.size() > 0) {
            ServiceHelper.getDataService().savePreference(PREFS_PATH_SNAPPING_KEY, pathSnapping);
            return true;
        }
        return false;
    }

    /**
     * Defaults to false when nothing has been saved.
     */
    public boolean isPathSnappingEnabled() {
        return ServiceHelper.getDataService().loadPreference(PREFS_PATH_SNAPPING_KEY, PREFS_PATH_SNAPPING_DEFAULT_VALUE);
    }

    /**
     * Stored as given, with no range check.
     */
    public void setLimitToDistanceThreshold(double limitToDistanceThreshold) {
        ServiceHelper.getDataService().savePreference(PREFS_LIMIT_TO_DISTANCE_THRESHOLD_KEY, limitToDistanceThreshold);
    }

    public double getLimitToDistanceThreshold() {
        return ServiceHelper.getDataService().loadPreference(PREFS_LIMIT_TO_DISTANCE_THRESHOLD_KEY, PREFS_LIMIT_TO_DISTANCE_THRESHOLD_DEFAULT_VALUE);
    }

    public void setLimitToDistanceEnabled(boolean limitToDistanceEnabled) {
        ServiceHelper.getDataService().savePreference(PREFS_LIMIT_TO_DISTANCE_ENABLED_KEY, limitToDistanceEnabled);
    }

    /**
     * Defaults to true when unset, so distance limiting is on unless it is turned off.
     */
    public boolean isLimitToDistanceEnabled() {
        return ServiceHelper.getDataService().loadPreference(PREFS_LIMIT_TO_DISTANCE_ENABLED_KEY, PREFS_LIMIT_TO_DISTANCE_ENABLED_DEFAULT_VALUE);
    }
}
