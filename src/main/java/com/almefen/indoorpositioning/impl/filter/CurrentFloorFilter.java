package com.almefen.indoorpositioning.impl.filter;

import com.almefen.indoorpositioning.input.InputFilter;
import com.almefen.indoorpositioning.model.Advertisement;
import com.almefen.indoorpositioning.model.Beacon;
import com.almefen.indoorpositioning.model.BeaconIdentifier;
import com.almefen.indoorpositioning.model.ScannedBeacon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An input filter that is used for filtering
 * ScannedBeacon items by floor. The current floor
 * the mobile should be remaining on should be passed to the filter.
 * Beacons that contain a different floor will be filtered.
 */
public class CurrentFloorFilter extends InputFilter<ScannedBeacon>{

    /**
     * The floor number of the current desired floor.
     */
    private int mCurrentFloor = -1;

    /**
     * Constructor that is setting the floor the current mobile is
     * remaining on.
     * @param currentFloor The floor number
     */
    public CurrentFloorFilter(int currentFloor) {
        super(ScannedBeacon.class);
        // The -1 default is never seen by filter, since the constructor always replaces it.
        this.mCurrentFloor = currentFloor;
    }

    /**
     * Updates the floor this filter uses when filtering
     * beacon information
     * @param currentFloor The floor number
     */
    public void setCurrentFloor(int currentFloor) {
        // Applies to the next item filtered; items already passed on are not rechecked.
        this.mCurrentFloor = currentFloor;
    }

    @Override
    protected boolean filter(ScannedBeacon item) {
        // Returning true drops the item, so only beacons whose floor equals the current floor pass
        // on.
        return item.getBeacon().getFloor() != mCurrentFloor;
    }

    /**
     * Gets the current floor of this instant of scanning
     * by analysing all advertisements for the beacon matching
     * and looking at the commen floor of the found matches.
     * @param beacons the beacons to match against.
     * @param advertisements the advertisements, which floor needs to be determined.
     * @return The floor the mobile is on.
     */
    public static int calculateCurrentFloor(List<Beacon> beacons, List<Advertisement> advertisements) {
        // Stays 0 when the lists are empty or no advertisement matches any beacon.
        int floor = 0;
        HashMap<Integer, Integer> numberOfApearances = new HashMap<>();

        // Each advertisement counts toward the floor of the first beacon in the list with its
        // uuid, major and minor; advertisements without a matching beacon are ignored.
        for(Advertisement advertisment : advertisements){

            BeaconIdentifier advertismentIdentifier = advertisment;
            Beacon result = null;
            for (int i = 0, size = beacons.size(); i < size; i++) {
                Beacon candidate = beacons.get(i);
                if (advertismentIdentifier.getUuid().equals(candidate.getUuid())
                        && advertismentIdentifier.getMajor() == candidate.getMajor()
                        && advertismentIdentifier.getMinor() == candidate.getMinor()) {
                    result = candidate;
                    break;
                }
            }
            if(result != null){
                int resultFloor = result.getFloor();
                if(!numberOfApearances.containsKey(resultFloor)){
                    numberOfApearances.put(resultFloor,1);
                }
                numberOfApearances.put(resultFloor,numberOfApearances.get(resultFloor) + 1);
            }
        }

        int actualHighestAppearance = 0;
        // The floor with the strictly highest count wins. On a tie, the floor met first in HashMap
        // iteration order is kept, which need not match the order of either input list.
        for (Map.Entry<Integer, Integer> entry : numberOfApearances.entrySet()) {
            if(entry.getValue() > actualHighestAppearance){
                actualHighestAppearance = entry.getValue();
                floor = entry.getKey();
            }
        }

        return floor;

    }
}
