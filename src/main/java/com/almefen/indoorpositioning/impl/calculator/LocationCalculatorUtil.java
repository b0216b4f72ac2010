/*
 * Scans every advertisement of every scanned beacon to find the lowest and highest RSSI. Both
 * results feed the weight formula in the triangulation calculator.
 */
package com.almefen.indoorpositioning.impl.calculator;

import com.almefen.indoorpositioning.model.Advertisement;
import com.almefen.indoorpositioning.model.ScannedBeacon;

import java.util.Collection;
import java.util.List;

public class LocationCalculatorUtil {

    public static int getRssiWeakest(Collection<ScannedBeacon> scannedBeacons) {
         // Starts at Integer.MAX_VALUE so that any real RSSI replaces it; with no advertisements
         // at all, MAX_VALUE itself is returned. Example: RSSIs -60, -85 and -70 give -85.
         int rssiWeakest = Integer.MAX_VALUE;
         for (ScannedBeacon scannedBeacon : scannedBeacons) {
            final List<Advertisement> advertisements = scannedBeacon.getAdvertisements();
            final int adSize = advertisements.size();
            for (int i = 0; i < adSize; ++i) {
               final Advertisement advertisement = advertisements.get(i);
               if (rssiWeakest > advertisement.getRssi()) rssiWeakest = advertisement.getRssi();
            }
         }
         return rssiWeakest;
      }

     public static int getRssiStrongest(Collection<ScannedBeacon> scannedBeacons) {
        // Mirrors getRssiWeakest, starting at Integer.MIN_VALUE, which is returned when no
        // advertisement exists. RSSIs -60, -85 and -70 give -60.
        int rssiStrongest = Integer.MIN_VALUE;
        for (ScannedBeacon scannedBeacon : scannedBeacons) {
           final List<Advertisement> advertisements = scannedBeacon.getAdvertisements();
           final int adSize = advertisements.size();
           for (int i = 0; i < adSize; ++i) {
              final Advertisement advertisement = advertisements.get(i);
              if (rssiStrongest < advertisement.getRssi()) rssiStrongest = advertisement.getRssi();
           }
        }
        return rssiStrongest;
     }

}
