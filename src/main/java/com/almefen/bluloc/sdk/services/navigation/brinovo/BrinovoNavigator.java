/*
 * Computes indoor routes with the de.brinovo Graph. The region collection is built lazily on first
 * navigate and rebuilt through onModelChanged. navigate checks that the start floor belongs to
 * some region and runs Dijkstra. It then replaces the route's end nodes with points derived from
 * the actual start and destination and converts the nodes to FELocation. navigateAsync runs
 * navigate off the main thread and reports either the route or a failure through the gateway,
 * telling missing navigation data apart from an unreachable destination.
 */
package com.almefen.bluloc.sdk.services.navigation.brinovo;

import android.os.AsyncTask;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.model.intern.FECoordinate;
import com.almefen.bluloc.sdk.model.intern.FERegion;
import com.almefen.bluloc.sdk.model.intern.FEWall;
import com.almefen.bluloc.sdk.model.intern.FEWaypoint;
import com.almefen.bluloc.sdk.services.DataService;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.navigation.INavigator;

import de.brinovo.model.Graph;
import de.brinovo.model.GraphNode;
import de.brinovo.model.Region;
import de.brinovo.model.SpatialGeoPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Navigator backed by the de.brinovo graph model; the region collection is rebuilt whenever the
 * data service reports a model change.
 */
public class BrinovoNavigator implements INavigator, DataService.IOnModelChangedListener {
    /**
     * Translated regions; null until the first navigate or model-change callback, and replaced as
     * a whole on each rebuild.
     */
    private Collection<Region> data;

    public BrinovoNavigator() {
        ServiceHelper.getDataService().addOnModelChangedListener(this);
    }

    @Override
    public ArrayList<FELocation> navigate(FELocation start, FELocation destination) {
        ArrayList<FELocation> route = null;

        // Builds the graph on first use when no model-change notification has arrived yet.
        if(data == null){
            onModelChanged();
        }

        // Only the start floor is checked; when no region has that floor the method returns null
        // instead of a list.
        if(isFloorIncludedInRegion(start.getFloor())) {
            List<GraphNode> navigationRoute = new Graph(data).startDijkstraNavigation(
                    start.getLatitude(), start.getLongitude(), start.getFloor(),
                    destination.getLatitude(), destination.getLongitude(), destination.getFloor());

            // Dijkstra starts and ends at graph nodes, so the ends are adjusted towards the real
            // positions before conversion.
            navigationRoute = optimizeRoute(start, destination, navigationRoute);

            route = translateFavModels(navigationRoute);
        }

        return route;
    }

    @Override
    public void navigateAsync(final FELocation start, final FELocation destination, final Gateway gateway) {
        // doInBackground runs navigate on a worker thread and onPostExecute delivers the result on
        // the main thread.
        new AsyncTask<Void, Void, ArrayList<FELocation>>() {
            @Override
            protected ArrayList<FELocation> doInBackground(Void... params) {
                return navigate(start, destination);
            }

            @Override
            protected void onPostExecute(ArrayList<FELocation> graphNodes) {
                // A null result (floor not in any region) and an empty one both lead to the
                // failure branch.
                if(graphNodes != null && graphNodes.size() > 0){
                    gateway.notifyInfo(ResponseCode.INFO_NEW_NAVIGATION, null, graphNodes);
                }else{
                    Map<String, FERegion> regions = ServiceHelper.getDataService().loadModels(FERegion.class);
                    Map<String, FEWall> walls = ServiceHelper.getDataService().loadModels(FEWall.class);
                    Map<String, FEWaypoint> waypoints = ServiceHelper.getDataService().loadModels(FEWaypoint.class);
                    Map<String, FECoordinate> coordinates = ServiceHelper.getDataService().loadModels(FECoordinate.class);

                    // Reloads the four model kinds only to choose the failure message: if any kind
                    // is empty, data is missing; otherwise no route exists between the two points.
                    if( regions.size() == 0 ||
                            walls.size() == 0 ||
                            waypoints.size() == 0 ||
                            coordinates.size() == 0){
                        gateway.notifyFailure(ResponseCode.FAILURE_NO_NAVIGATION_FOUND, "No navigation data is available");
                    }else {
                        gateway.notifyFailure(ResponseCode.FAILURE_NO_NAVIGATION_FOUND, "No navigation found for specific start and destination");
                    }
                }
            }
        }.execute();
    }

    /**
     * Routes with fewer than two nodes are returned unchanged.
     */
    private List<GraphNode> optimizeRoute(FELocation start, FELocation destination, List<GraphNode> navigationRoute) {
        if(navigationRoute != null && navigationRoute.size() > 1) {
            SpatialGeoPoint optimizedstart = new SpatialGeoPoint(navigationRoute.get(0).getLatitude(), navigationRoute.get(0).getLongitude());
            // On the same floor as the next node, the start point comes from
            // perpendicularPointOnLineSeg for the given start and the segment between the second
            // and first nodes; across floors the first node's position is kept.
            if (navigationRoute.get(0).getPoint().getFloor() == navigationRoute.get(1).getPoint().getFloor()) {
                optimizedstart = new SpatialGeoPoint(start.getLatitude(), start.getLongitude()).perpendicularPointOnLineSeg(
                        new SpatialGeoPoint(navigationRoute.get(1).getLatitude(), navigationRoute.get(1).getLongitude()),
                        new SpatialGeoPoint(navigationRoute.get(0).getLatitude(), navigationRoute.get(0).getLongitude()));
            }

            SpatialGeoPoint optimizeddestination = new SpatialGeoPoint(navigationRoute.get(navigationRoute.size() - 1).getLatitude(), navigationRoute.get(navigationRoute.size() - 1).getLongitude());
            if (navigationRoute.get(navigationRoute.size() - 2).getPoint().getFloor() == navigationRoute.get(navigationRoute.size() - 1).getPoint().getFloor()) {
                optimizeddestination = new SpatialGeoPoint(destination.getLatitude(), destination.getLongitude()).perpendicularPointOnLineSeg(
                        new SpatialGeoPoint(navigationRoute.get(navigationRoute.size() - 2).getLatitude(), navigationRoute.get(navigationRoute.size() - 2).getLongitude()),
                        new SpatialGeoPoint(navigationRoute.get(navigationRoute.size() - 1).getLatitude(), navigationRoute.get(navigationRoute.size() - 1).getLongitude()));
            }

            // Example: [A, B, C, D] becomes [S, B, C, D'], where S and D' are the adjusted points;
            // with only [A, B] the result is [S, D'].
            navigationRoute.remove(0);
            navigationRoute.remove(navigationRoute.size() - 1);

            // The new end nodes take the floors of the start and destination locations, not those
            // of the replaced graph nodes.
            GraphNode gnEnd = new GraphNode();
            gnEnd.setPoint(new SpatialGeoPoint(destination.getFloor(), optimizeddestination.getLatitude(), optimizeddestination.getLongitude()));
            navigationRoute.add(gnEnd);

            GraphNode gnStart = new GraphNode();
            gnStart.setPoint(new SpatialGeoPoint(start.getFloor(), optimizedstart.getLatitude(), optimizedstart.getLongitude()));
            navigationRoute.add(0, gnStart);
        }

        return navigationRoute;
    }

    /**
     * A null node list becomes an empty result, which navigateAsync reports as a failure.
     */
    private ArrayList<FELocation> translateFavModels(List<GraphNode> graphNodes) {
        ArrayList<FELocation> result = new ArrayList<>();

        if (graphNodes != null) {
            for (GraphNode node : graphNodes) {
                result.add(tranlsateGraphNode(node));
            }
        }

        return result;
    }

    private FELocation tranlsateGraphNode(GraphNode graphNode) {
        return new FELocation(graphNode.getPoint().getLatitude(), graphNode.getPoint().getLongitude(), graphNode.getPoint().getFloor());
    }

    //IOnModelChanged-Listener
    @Override
    public void onModelChanged() {
        // A new translator is created each time, so its translation map starts empty and the new
        // collection shares no objects with the previous one.
        Map<String, FERegion> regions = ServiceHelper.getDataService().loadModels(FERegion.class);
        Map<String, FEWall> walls = ServiceHelper.getDataService().loadModels(FEWall.class);
        Map<String, FEWaypoint> waypoints = ServiceHelper.getDataService().loadModels(FEWaypoint.class);
        Map<String, FECoordinate> coordinates = ServiceHelper.getDataService().loadModels(FECoordinate.class);

        data = new NavigationGraphTranslator(regions, walls, waypoints, coordinates).translateToBrinovoDataModel();
    }

    //INTERNAL METHODS
    private boolean isFloorIncludedInRegion(int floor) {
        boolean isInRegions = false;
        // Scans every region without stopping early and returns true if any region's floor equals
        // the given floor.
        Iterator<Region> iterator = data.iterator();
        while (iterator.hasNext()) {
            Region region = iterator.next();
            if(floor == region.getFloor()){
                isInRegions = true;
            }
        }

        return isInRegions;
    }
}
