/*
 * Drives a whole indoor positioning pipeline from known beacons and scanned advertisements to a
 * location, and checks the RSSI-weighted position and the floor. Inputs pass the input filters,
 * then a matcher pairs each advertisement with a known beacon by major and minor. A preparer holds
 * the matched beacons until three are present. A preprocessor then sets the shared calculator's
 * current floor before that calculator computes the location, which observers receive. Each input
 * is awaited with get(), so the beacons are known before their advertisements arrive.
 */
package com.almefen.indoorpositioning;

import com.almefen.indoorpositioning.impl.calculator.TriangulationLocationCalculator;
import com.almefen.indoorpositioning.impl.filter.CurrentFloorFilter;
import com.almefen.indoorpositioning.impl.filter.SignalStrengthFilter;
import com.almefen.indoorpositioning.input.InputFilter;
import com.almefen.indoorpositioning.input.InputMatcher;
import com.almefen.indoorpositioning.input.InputPipeline;
import com.almefen.indoorpositioning.input.InputPreparer;
import com.almefen.indoorpositioning.model.Advertisement;
import com.almefen.indoorpositioning.model.Beacon;
import com.almefen.indoorpositioning.model.Location;
import com.almefen.indoorpositioning.model.ProcessingItem;
import com.almefen.indoorpositioning.model.ScannedBeacon;
import com.almefen.indoorpositioning.model.SensorEvent;
import com.almefen.indoorpositioning.processing.PreProcessor;
import com.almefen.indoorpositioning.processing.ProcessingPipeline;
import com.almefen.tools.pipeline.task.value.Value;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class IndoorPositioningPipelineTest {

    /**
     * Every beacon and advertisement shares this UUID and major 1, so the minor alone tells them
     * apart.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /**
     * Kept as a field because the preprocessor sets its current floor for each item, and then the
     * same instance computes the location.
     */
    private final TriangulationLocationCalculator calculator = new TriangulationLocationCalculator();

    /** Built as IndoorPositioningPipelineManager builds it, with the library's filter, floor and calculator. */
    private final IndoorPositioningPipeline pipeline = pipeline(new SignalStrengthFilter());

    /**
     * Builds a pipeline that runs the given input filters in order; the two tests differ only in
     * those filters.
     */
    private IndoorPositioningPipeline pipeline(InputFilter... filters) {
        return new IndoorPositioningPipeline.Builder().withInputPipeline(
            new InputPipeline.Builder()
                    .withFilters(filters)
                    .withMatcher(new InputMatcher() {
                        @Override
                        protected ScannedBeacon matchBeacon(List<Beacon> beacons, Advertisement advertisement) {
                            // Matches on major and minor only; an advertisement from an unknown
                            // beacon gives null and adds nothing to the scanned set.
                            for (Beacon beacon : beacons) {
                                if (beacon.getMajor() == advertisement.getMajor() && beacon.getMinor() == advertisement.getMinor()) {
                                    ScannedBeacon scannedBeacon = new ScannedBeacon(beacon);
                                    scannedBeacon.getAdvertisements().add(advertisement);
                                    return scannedBeacon;
                                }
                            }
                            return null;
                        }
                    })
                    .withPreparer(new InputPreparer() {
                        @Override
                        protected ProcessingItem prepareProcessing(Set<ScannedBeacon> scannedBeacons, List<SensorEvent> sensorEvents) {
                            // Below three matched beacons no item is made, so no location is
                            // computed yet.
                            return scannedBeacons.size() < 3 ? null : new ProcessingItem().addScannedBeacon(scannedBeacons);
                        }

                        @Override
                        protected void onCleanIntermediate(Set<ScannedBeacon> scannedBeacons, List<SensorEvent> sensorEvents) {
                            // The set is cleared only once an item was made from it, so the next
                            // location needs three beacons to be matched again; this is why no
                            // second location follows.
                            if (scannedBeacons.size() >= 3) {
                                scannedBeacons.clear();
                            }
                        }
                    })
                    .build())
            .withProcessingPipeline(new ProcessingPipeline.Builder()
                    .withPreprocessors(new PreProcessor() {
                        @Override
                        protected void preprocess(ProcessingItem item) {
                            List<Beacon> beacons = new ArrayList<>();
                            List<Advertisement> advertisements = new ArrayList<>();
                            for (ScannedBeacon scannedBeacon : item.scannedBeacons) {
                                beacons.add(scannedBeacon.getBeacon());
                                advertisements.addAll(scannedBeacon.getAdvertisements());
                            }
                            // Collects every beacon and advertisement of the item, so the floor is
                            // worked out from them before the calculator runs.
                            calculator.setCurrentFloor(CurrentFloorFilter.calculateCurrentFloor(beacons, advertisements));
                        }
                    })
                    .withCalculator(calculator)
                    .build())
            .withExecutor(new ThreadPoolExecutor(0, 20, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()))
            .build();
    }

    private static Beacon beacon(int minor, double latitude, double longitude, int floor) {
        Beacon beacon = new Beacon(UUID, 1, minor);
        beacon.setLatitude(latitude);
        beacon.setLongitude(longitude);
        beacon.setFloor(floor);
        return beacon;
    }

    private static Advertisement advertisement(int minor, int rssi) {
        Advertisement advertisement = new Advertisement(UUID, 1, minor);
        advertisement.setRssi(rssi);
        return advertisement;
    }

    /** The locations the pipeline puts out, in order. */
    private static LinkedBlockingQueue<Location> locations(IndoorPositioningPipeline pipeline) {
        final LinkedBlockingQueue<Location> locations = new LinkedBlockingQueue<>();
        pipeline.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The observer gets the result wrapped in a Value; the blocking queue lets the
                // test wait for it with a timeout.
                locations.add(((Value<Location>) arg).getValue());
            }
        });
        return locations;
    }

    @Test
    public void knownBeaconsAndScansGiveTheRssiWeightedCentreOnTheirFloor() throws Exception {
        final LinkedBlockingQueue<Location> locations = locations(pipeline);
        // get() waits until each input is taken in, so all four beacons are known before any scan
        // arrives.
        pipeline.processInput(beacon(1, 10, 20, 2)).get();
        pipeline.processInput(beacon(2, 12, 20, 2)).get();
        pipeline.processInput(beacon(3, 10, 23, 2)).get();
        pipeline.processInput(beacon(4, 50, 50, 0)).get();

        // Too weak for the signal strength filter: beacon 4 never counts.
        pipeline.processInput(advertisement(4, -95)).get();
        pipeline.processInput(advertisement(1, -50)).get();
        pipeline.processInput(advertisement(2, -60)).get();
        pipeline.processInput(advertisement(3, -80)).get();

        // Weights 1.6, 1.4 and 1.0 (cte = -80 / -50 + 1 = 2.6).
        Location location = locations.poll(5, TimeUnit.SECONDS);
        assertNotNull(location);
        // Latitude is (1.6 × 10 + 1.4 × 12 + 1.0 × 10) / 4.0 = 42.8 / 4 and longitude is (1.6 × 20
        // + 1.4 × 20 + 1.0 × 23) / 4.0 = 83 / 4, the three weights summing to 4.0.
        assertEquals(42.8 / 4, location.getLatitude(), 1e-9);
        assertEquals(83.0 / 4, location.getLongitude(), 1e-9);
        // Floor 2 comes from the three counted beacons; beacon 4, on floor 0, was filtered out
        // before matching.
        assertEquals(2, location.getFloor());
        // With three beacons used and the set cleared, no further location may arrive.
        assertNull(locations.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aScanOneFilterKeepsStillPassesThroughTheNext() throws Exception {
        // The second filter leaves out beacon 2, so beacon 5 counts in its place.
        IndoorPositioningPipeline twoFilters = pipeline(new SignalStrengthFilter(), new InputFilter<Advertisement>(Advertisement.class) {
            @Override
            protected boolean filter(Advertisement advertisement) {
                return advertisement.getMinor() == 2;
            }
        });
        final LinkedBlockingQueue<Location> locations = locations(twoFilters);
        twoFilters.processInput(beacon(1, 10, 20, 2)).get();
        twoFilters.processInput(beacon(2, 12, 20, 2)).get();
        twoFilters.processInput(beacon(3, 10, 23, 2)).get();
        twoFilters.processInput(beacon(5, 12, 23, 2)).get();
        twoFilters.processInput(advertisement(1, -50)).get();
        twoFilters.processInput(advertisement(2, -60)).get();
        twoFilters.processInput(advertisement(3, -80)).get();
        twoFilters.processInput(advertisement(5, -60)).get();

        // Weights 1.6, 1.0 and 1.4.
        Location location = locations.poll(5, TimeUnit.SECONDS);
        assertNotNull(location);
        // Latitude is (1.6 × 10 + 1.0 × 10 + 1.4 × 12) / 4.0 = 42.8 / 4 and longitude is (1.6 × 20
        // + 1.0 × 23 + 1.4 × 23) / 4.0 = 87.2 / 4; latitude matches the first test because beacon
        // 5 shares beacon 2's latitude.
        assertEquals(42.8 / 4, location.getLatitude(), 1e-9);
        assertEquals(87.2 / 4, location.getLongitude(), 1e-9);
    }
}
