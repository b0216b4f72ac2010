/*
 * Estimates an indoor position from scanned beacons and keeps the last result to gate and bound
 * the next one. calculate runs the estimate only when the motion detector reports movement or no
 * position exists yet. It then optionally limits how far the position may jump and snaps it to the
 * waypoint graph, each controlled by the positioning service's settings. The estimate collapses
 * each beacon's advertisements into one averaged advertisement, picks the floor of the strongest
 * beacon, keeps up to three strongest beacons on that floor and takes an RSSI-weighted mean of
 * their coordinates. lastLocation and timestampLastLocationCalculation change only when a position
 * is produced.
 */
package com.almefen.bluloc.sdk.services.positioning.indoor;

import com.almefen.bluloc.sdk.model.intern.FEWaypoint;
import com.almefen.bluloc.sdk.services.MotionDetectorService;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.utils.CommonUtils;
import com.almefen.indoorpositioning.impl.calculator.LocationCalculatorUtil;
import com.almefen.indoorpositioning.model.Advertisement;
import com.almefen.indoorpositioning.model.Location;
import com.almefen.indoorpositioning.model.ProcessingItem;
import com.almefen.indoorpositioning.model.ScannedBeacon;
import com.almefen.indoorpositioning.processing.PositionCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TriangulationLocationCalculatorWithFloor extends PositionCalculator {
    private Location lastLocation;
    /**
     * Wall-clock milliseconds at which the last position was produced; it stays zero until the
     * first one.
     */
    private long timestampLastLocationCalculation = 0;

    public Location _calculate(ProcessingItem processingItem) {
        Location result = null;

        // This must run first, because the selection and weighting below read only each beacon's
        // first advertisement, which afterwards holds the average.
        calculateAverage(processingItem);

        Set<ScannedBeacon> bestBeacons = getBestBeacons(processingItem);
        // An empty item leaves bestBeacons empty and the result null.
        if (bestBeacons.size() > 0) {
            double bestSignal = LocationCalculatorUtil.getRssiStrongest(bestBeacons);
            double worstSignal = LocationCalculatorUtil.getRssiWeakest(bestBeacons);

            // For the usual negative RSSI values, worst/best is at least 1. With best -50 and
            // worst -80 the factor is 2.6, and each weight below is the factor minus rssi/best:
            // -50 gets 1.6, -65 gets 1.3 and -80 gets 1.0. The weakest beacon always weighs
            // exactly 1, and equal signals give equal weights, which is a plain mean.
            double factor = (worstSignal / bestSignal) + 1;

            double sumWeights = 0.0;
            Set<ScannedBeacon> scannedBeacons = bestBeacons;

            // Keyed by advertisement object; after calculateAverage each beacon contributes
            // exactly one entry.
            Map<Advertisement, Double> weights = new HashMap<>(scannedBeacons.size() * 4);

            // calculate sum for normalization
            for (ScannedBeacon beacon : scannedBeacons) {
                List<Advertisement> fingerprints = beacon.getAdvertisements();
                int fingerprintsSize = fingerprints.size();
                for (int i = 0; i < fingerprintsSize; i++) {
                    Advertisement advertisement = fingerprints.get(i);
                    weights.put(advertisement, (factor - (advertisement.getRssi() / bestSignal)));
                    sumWeights += weights.get(advertisement);
                }
            }

            // calculate weighted average
            double x = 0.0;
            double y = 0.0;

            for (ScannedBeacon beacon : scannedBeacons) {
                List<Advertisement> fingerprints = beacon.getAdvertisements();
                int fingerprintsSize = fingerprints.size();
                for (int i = 0; i < fingerprintsSize; i++) {
                    Advertisement advertisement = fingerprints.get(i);
                    // Latitude and longitude are averaged as plain numbers with the same weights
                    // that formed the normalising sum.
                    double xx = beacon.getBeacon().getLatitude();
                    x += xx * weights.get(advertisement);
                    double yy = beacon.getBeacon().getLongitude();
                    y += yy * weights.get(advertisement);
                }
            }

            // location carrying the fingerprints of the scanned beacons
            result = new LocationWithFingerprints(processingItem, bestBeacons);
            // Dividing by the weight sum normalises the result: with the three weights above, the
            // strongest beacon's coordinates make up 1.6/3.9 of it.
            result.setPosition(x / sumWeights, y / sumWeights, getDominantFloor(processingItem));
        }

        return result;
    }

    /**
     * Keeps at most three beacons on the dominant floor. Once three are held, a new one replaces
     * the weakest only if its RSSI is strictly higher, so ties keep the earlier beacon.
     * Comparisons use the first advertisement, which holds the average after calculateAverage.
     */
    private Set<ScannedBeacon> getBestBeacons(ProcessingItem processingItem) {
        Set<ScannedBeacon> result = new HashSet<>();
        int dominantFloor = getDominantFloor(processingItem);
        for (ScannedBeacon beacon : processingItem.scannedBeacons) {
            if (beacon.getBeacon().getFloor() == dominantFloor) {
                if (result.size() < 3) {
                    result.add(beacon);
                } else {
                    ScannedBeacon weakestBeacon = getWeakestBeacon(result);
                    if (weakestBeacon.getAdvertisements().get(0).getRssi() < beacon.getAdvertisements().get(0).getRssi()) {
                        result.remove(weakestBeacon);
                        result.add(beacon);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Floor of the beacon with the strongest first-advertisement RSSI; the first beacon seen wins
     * ties. An empty item returns Integer.MIN_VALUE.
     */
    private int getDominantFloor(ProcessingItem processingItem) {
        int result = Integer.MIN_VALUE;
        int strongestRssi = Integer.MIN_VALUE;
        for (ScannedBeacon beacon : processingItem.scannedBeacons) {
            if (beacon.getAdvertisements().get(0).getRssi() > strongestRssi) {
                strongestRssi = beacon.getAdvertisements().get(0).getRssi();
                result = beacon.getBeacon().getFloor();
            }
        }
        return result;
    }

    private ScannedBeacon getWeakestBeacon(Set<ScannedBeacon> listOfBeacons) {
        ScannedBeacon result = null;
        for (ScannedBeacon beacon : listOfBeacons) {
            if ((result == null) || (beacon.getAdvertisements().get(0).getRssi() < result.getAdvertisements().get(0).getRssi())) {
                result = beacon;
            }
        }
        return result;
    }

    @Override
    public Location calculate(ProcessingItem processingItem) {
        Location newLocation = null;
        MotionDetectorService motionDetectorService = ServiceHelper.getMotionDetectorService();
        // only calculate new position, if device was moving before or no position exists yet
        if (motionDetectorService.wasMoving() || lastLocation == null) {
            newLocation = _calculate(processingItem);

            if (newLocation != null) {
                // check if new position is reachable by movement
                // only if service is activated
                if (ServiceHelper.getPositioningService().isLimitToDistanceEnabled()) {
                    newLocation = limitNewLocationToMaxPossibleDist(newLocation);
                }

                // check path snapping
                // only if service is activated
                if (ServiceHelper.getPositioningService().isPathSnappingEnabled()) {
                    newLocation = snapLocationToPath(newLocation);
                }
            }
        }

        if (newLocation != null) {
            lastLocation = newLocation;
            timestampLastLocationCalculation = System.currentTimeMillis();
        }
        return newLocation;
    }

    /**
     * Builds one segment from each waypoint to every neighbour listed under
     * "link_waypoint_neighbours", looking each neighbour up with its href as the map key. The
     * location then moves to the nearest point on any segment. Latitude and longitude are treated
     * as planar x and y, and the floor is kept. With no segments the position is unchanged.
     */
    private Location snapLocationToPath(Location newLocation) {
        // search nearest path and snap location to it
        List<Segment> segments = new ArrayList<>();
        Map<String, FEWaypoint> blWaypoints = ServiceHelper.getDataService().loadModels(FEWaypoint.class);
        for (FEWaypoint waypoint : blWaypoints.values()) {
            String[] neighbours = getWayointNeighbourHrefs(waypoint);
            if (neighbours != null) {
                for (String neighbourHref : neighbours) {
                    FEWaypoint neighbour = blWaypoints.get(neighbourHref);
                    segments.add(new Segment(waypoint.getLatitude(), waypoint.getLongitude(),
                            neighbour.getLatitude(), neighbour.getLongitude()));
                }
            }
        }
        double[] result = calcNearestPoint(segments, new double[] { newLocation.getLatitude(), newLocation.getLongitude() });
        newLocation.setPosition(result[0], result[1], newLocation.getFloor());
        return newLocation;
    }

    private String[] getWayointNeighbourHrefs(FEWaypoint waypoint) {
        return waypoint.getLinkedHrefs().get("link_waypoint_neighbours");
    }

    /**
     * Picks the segment with the smallest distance, keeping the first one on ties, then projects
     * onto it. With no segments the input array comes back as it is.
     */
    private double[] calcNearestPoint(List<Segment> segments, double[] loc) {
        double nearestPath = Double.MAX_VALUE;
        Segment nearestSegment = null;
        double[] result = loc;
        if ((segments != null) && (segments.size() > 0)) {
            for (Segment segment : segments) {
                double dist = minimum_distance(segment.start, segment.end, loc);
                if (dist < nearestPath) {
                    nearestPath = dist;
                    nearestSegment = segment;
                }
            }
            result = getClosestPointOnLineSegment(nearestSegment.start, nearestSegment.end, loc);
        }
        return result;
    }

    /**
     * Example: v=(0,0), w=(10,0) and p=(-3,4) give l2=100 and t=-30/100=-0.3, which is before v,
     * so the result is the distance to v, 5.
     */
    private double minimum_distance(double[] v, double[] w, double[] p) {
        // Return minimum distance between line segment vw and point p
        double l2 = length_squared(v, w);  // i.e. |w-v|^2 -  avoid a sqrt
        double distance;
        double[] projection = new double[2];
        if (l2 == 0.0) {
            // v == w case
            distance = distance(p, v);
        } else {
            double[] deltaPV = new double[] { p[0] - v[0], p[1] - v[1] };
            double[] deltaWV = new double[] { w[0] - v[0], w[1] - v[1] };
            // Consider the line extending the segment, parameterized as v + t (w - v).
            // We find projection of point p onto the line.
            // It falls where t = [(p-v) . (w-v)] / |w-v|^2
            double t = dot(deltaPV, deltaWV) / l2;
            if (t < 0.0) {
                // Beyond the 'v' end of the segment
                distance = distance(p, v);
            } else if (t > 1.0) {
                // Beyond the 'w' end of the segment
                distance = distance(p, w);
            } else {
                // projection falls on the segment
                projection[0] = v[0] + t * (w[0] - v[0]);
                projection[1] = v[1] + t * (w[1] - v[1]);
                distance = distance(p, projection);
            }
        }
        return distance;
    }

    private double distance(double[] v, double[] w) {
        double deltax = v[0] - w[0];
        double deltay = v[1] - w[1];
        return Math.sqrt((deltax * deltax) + (deltay * deltay));
    }

    private double length_squared(double[] v, double[] w) {
        double deltax = v[0] - w[0];
        double deltay = v[1] - w[1];
        return (deltax * deltax) + (deltay * deltay);
    }

    /**
     * Clamps the projection of P onto AB to the segment. For example, A=(0,0), B=(10,0) and
     * P=(4,3) give t=0.4 and (4,0), while P=(12,1) gives B. A segment of zero length gives A. An
     * end point is returned as the segment's own array.
     */
    private double[] getClosestPointOnLineSegment(double[] A, double[] B, double[] P) {
        double[] AP = new double[] { P[0] - A[0], P[1] - A[1] };
        double[] AB = new double[] { B[0] - A[0], B[1] - A[1] };
        double magnitudeAB = (AB[0] * AB[0]) + (AB[1] * AB[1]);
        double ABAPproduct = dot(AP, AB);
        double distance = ABAPproduct / magnitudeAB;
        double[] result;
        // magnitudeAB is tested first because a zero-length segment makes distance 0/0. That is
        // NaN, which fails both comparisons and would yield NaN coordinates.
        if (magnitudeAB == 0.0 || distance < 0) {
            result = A;
        } else if (distance > 1) {
            result = B;
        } else {
            result = new double[] { A[0] + (AB[0] * distance), A[1] + (AB[1] * distance) };
        }
        return result;
    }

    private double dot(double[] A, double[] B) {
        return (A[0] * B[0]) + (A[1] * B[1]);
    }

    /**
     * Caps the move from lastLocation at elapsed seconds times the threshold. With 2000 ms and a
     * threshold of 1.7 the cap is 3.4; a jump of 6.8 gives a ratio of 0.5, which moves the point
     * halfway along the straight line in latitude and longitude. Distances are in the units
     * CommonUtils.getDistance returns.
     */
    private Location limitNewLocationToMaxPossibleDist(Location newLocation) {
        if (newLocation != null) {
            if (lastLocation == null) {
                // With no previous position the new one becomes the reference, so its distance is
                // zero and it passes unchanged.
                lastLocation = newLocation;
            }
            // adjust new location, if it is not reachable from last position
            long deltaTimeInMillis = newLocation.getTimestamp() - timestampLastLocationCalculation;
            double maxPossibleDist = ((double) deltaTimeInMillis / 1000)
                    * ServiceHelper.getPositioningService().getLimitToDistanceThreshold();
            double dist = CommonUtils.getDistance(newLocation, lastLocation);
            if (dist > maxPossibleDist) {
                double ratio = maxPossibleDist / dist;
                double deltaLat = (newLocation.getLatitude() - lastLocation.getLatitude()) * ratio;
                double deltaLng = (newLocation.getLongitude() - lastLocation.getLongitude()) * ratio;
                newLocation.setPosition(lastLocation.getLatitude() + deltaLat, lastLocation.getLongitude() +
                        deltaLng, newLocation.getFloor());
            }
        }
        return newLocation;
    }

    /**
     * Collapses each beacon's advertisements into its first one, carrying the integer mean RSSI
     * truncated toward zero: -70 and -73 give -71. The other fields of that first advertisement,
     * such as its timestamp, are kept, and the objects are changed in place.
     */
    private void calculateAverage(ProcessingItem processingItem) {
        // (re)calculate average value for self assembled fingerprint
        for (ScannedBeacon scannedBeacon : processingItem.scannedBeacons) {
            int sumrssi = 0;
            for (Advertisement advertisement : scannedBeacon.getAdvertisements()) {
                sumrssi += advertisement.getRssi();
            }
            Advertisement avgAdvertisment = scannedBeacon.getAdvertisements().get(0);
            avgAdvertisment.setRssi((sumrssi / scannedBeacon.getAdvertisements().size()));
            scannedBeacon.getAdvertisements().clear();
            scannedBeacon.getAdvertisements().add(avgAdvertisment);
        }
    }

    /**
     * A path segment between two waypoints, with each end held as a [latitude, longitude] array.
     */
    private class Segment {
        double[] start = new double[2];
        double[] end = new double[2];

        public Segment(double x1, double y1, double x2, double y2) {
            start[0] = x1;
            start[1] = y1;
            end[0] = x2;
            end[1] = y2;
        }

    }
}
