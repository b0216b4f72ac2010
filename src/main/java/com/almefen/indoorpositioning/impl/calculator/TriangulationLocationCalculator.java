/*
 * Estimates a position as a weighted average of beacon coordinates. Each advertisement is weighted
 * by its RSSI relative to the strongest and weakest RSSI in the scan. The floor is not computed:
 * it comes from setCurrentFloor, so it must be set before calculate, and it stays 0 until then.
 */
package com.almefen.indoorpositioning.impl.calculator;

import com.almefen.indoorpositioning.model.Advertisement;
import com.almefen.indoorpositioning.model.Location;
import com.almefen.indoorpositioning.model.ProcessingItem;
import com.almefen.indoorpositioning.model.ScannedBeacon;
import com.almefen.indoorpositioning.processing.PositionCalculator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TriangulationLocationCalculator extends PositionCalculator {

    private int mCurrentFloor;

    public void setCurrentFloor(int currentFloor) {
        mCurrentFloor = currentFloor;
    }

    @Override
    protected Location calculate(ProcessingItem processingItem) {
        Location location = null;
        // With no scanned beacons nothing is computed and null is returned.
        if (processingItem.scannedBeacons.size() > 0) {
            final double rssiStrongest = LocationCalculatorUtil.getRssiStrongest(processingItem.scannedBeacons);
            final double rssiWeakest = LocationCalculatorUtil.getRssiWeakest(processingItem.scannedBeacons);
            // Example: strongest -50 and weakest -80 give cte = 1.6 + 1 = 2.6. When both RSSIs are
            // negative, the ratio weakest/strongest is at least 1.
            final double cte = rssiWeakest / rssiStrongest + 1;

            final Set<ScannedBeacon> scannedBeacons = processingItem.scannedBeacons;
            double denominator = 0;
            // weight per advertisement, relative to the strongest signal
            final Map<Advertisement, Double> weights = new HashMap<Advertisement, Double>(scannedBeacons.size() * 4);
            final Iterator<ScannedBeacon> iterator = scannedBeacons.iterator();
            while (iterator.hasNext()) {
                final ScannedBeacon scannedBeacon = iterator.next();
                final List<Advertisement> advertisements = scannedBeacon.getAdvertisements();
                final int adSize = advertisements.size();
                for (int i = 0; i < adSize; ++i) {
                    final Advertisement advertisement = advertisements.get(i);
                    // With the numbers above, the -50 advertisement gets 2.6 - 1 = 1.6 and the -80
                    // one gets 2.6 - 1.6 = 1.0. Stronger signals weigh more, and the weakest
                    // always weighs exactly 1.
                    weights.put(advertisement, cte - (advertisement.getRssi() / rssiStrongest));
                    denominator = denominator + weights.get(advertisement);
                }
            }

            double x = 0, y = 0;
            final Iterator<ScannedBeacon> iterator1 = scannedBeacons.iterator();
            while (iterator1.hasNext()) {
                final ScannedBeacon scannedBeacon = iterator1.next();
                final List<Advertisement> advertisements = scannedBeacon.getAdvertisements();
                final int adSize = advertisements.size();
                for (int i = 0; i < adSize; ++i) {
                    final Advertisement advertisement = advertisements.get(i);
                    // A beacon with several advertisements adds its coordinates once per
                    // advertisement, each time with that advertisement's weight. x sums latitudes
                    // and y sums longitudes.
                    x = x + scannedBeacon.getBeacon().getLatitude() * weights.get(advertisement);
                    y = y + scannedBeacon.getBeacon().getLongitude() * weights.get(advertisement);
                }
            }
            location = new Location();
            // Dividing by the summed weights turns the sums into a weighted average. The floor is
            // mCurrentFloor, not anything read from the beacons.
            location.setPosition(x / denominator, y / denominator, mCurrentFloor);
        }
        return location;
    }

}
