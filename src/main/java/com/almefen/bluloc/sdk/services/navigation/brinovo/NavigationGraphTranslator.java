/*
 * Turns the data-service models into de.brinovo objects for routing. translateToBrinovoDataModel
 * translates each region, which pulls in its walls and their coordinates, then its waypoints and,
 * recursively, their neighbours. Afterwards each region's waypoints are grouped into named paths
 * by the form of their node names, sorted and given distances. All translate methods share
 * translationMap, so links are resolved through the href maps passed to the constructor and each
 * source object yields one target object.
 */
package com.almefen.bluloc.sdk.services.navigation.brinovo;

import com.almefen.bluloc.sdk.model.AbstractDataModel;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.model.intern.FECoordinate;
import com.almefen.bluloc.sdk.model.intern.FERegion;
import com.almefen.bluloc.sdk.model.intern.FEWall;
import com.almefen.bluloc.sdk.model.intern.FEWaypoint;
import com.almefen.bluloc.sdk.utils.CommonUtils;

import de.brinovo.model.GraphNode;
import de.brinovo.model.Path;
import de.brinovo.model.Region;
import de.brinovo.model.SpatialGeoPoint;
import de.brinovo.model.Wall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts data-service models into de.brinovo Region, Wall and GraphNode objects. Each source
 * model is converted at most once per translator, so coordinates and waypoints shared by walls,
 * regions and neighbour lists become the same node instance.
 */
public class NavigationGraphTranslator {
    private Map<String, FERegion> blRegions;
    private Map<String, FEWall> blWalls;
    private Map<String, FECoordinate> blCoordinates;
    private Map<String, FEWaypoint> blWaypoints;

    /**
     * Cache from source model to the object created for it; entries are added before a translation
     * recurses, which also stops cycles between neighbouring waypoints.
     */
    private Map<AbstractDataModel, Object> translationMap;

    public NavigationGraphTranslator(Map<String, FERegion> blRegions, Map<String, FEWall> blWalls, Map<String, FEWaypoint> blWaypoints, Map<String, FECoordinate> blCoordinates) {
        this.blRegions = blRegions;
        this.blWalls = blWalls;
        this.blCoordinates = blCoordinates;
        this.blWaypoints = blWaypoints;

        translationMap = new HashMap<>();
    }

    /**
     * Regions are returned in the iteration order of the region map's values.
     */
    public Collection<Region> translateToBrinovoDataModel() {
        Collection<Region> result = new ArrayList<>();

        for (FERegion blRegion : blRegions.values()) {
            result.add(transalteBlRegion(blRegion));
        }

        return result;
    }

    private Region transalteBlRegion(FERegion feRegion) {
        Region result = (Region) translationMap.get(feRegion);
        if(result == null){
            result = new Region();
            // Stored before walls and waypoints are translated, so a repeated visit reuses this
            // region instead of building a second one.
            translationMap.put(feRegion, result);

            result.setFloor(feRegion.getFloor());
            result.setName(feRegion.getName());
            result.setWalls(translateWalls(getRegionWallHrefs(feRegion)));
            result.setVertexes(transalteWaypoints(getRegionWaypointHrefs(feRegion)));

            result.setPaths(createPathForRegion(result));
        }
        return  result;
    }

    private List<Wall> translateWalls(String[] wallHrefs) {
        List<Wall> result = new ArrayList<>();

        // A region or wall without this link type yields an empty list.
        if(wallHrefs != null){
            for (String wallHref : wallHrefs) {
                result.add(translteWall(blWalls.get(wallHref)));
            }
        }
        return result;
    }

    private Wall translteWall(FEWall blWall) {
        Wall result = (Wall) translationMap.get(blWall);
        if(result == null){
            result = new Wall();
            translationMap.put(blWall, result);

            result.setGraphNodes(translateBlCoordiantes(getWallWallpointHrefs(blWall)));
        }
        return result;
    }

    private List<GraphNode> translateBlCoordiantes(String[] coordinateHrefs) {
        List<GraphNode> result = new ArrayList<>();

        if(coordinateHrefs != null){
            for (String coordinateHref : coordinateHrefs) {
                result.add(translateBlCoordinate(blCoordinates.get(coordinateHref)));
            }
        }

        return result;
    }

    private GraphNode translateBlCoordinate(FECoordinate blCoordinate) {
        GraphNode result = (GraphNode) translationMap.get(blCoordinate);
        if(result == null){
            // Also called with waypoints from translateWaypoint, so waypoints receive the same
            // position, floor and name handling as plain coordinates.
            result = new GraphNode(new SpatialGeoPoint(blCoordinate.getLatitude(), blCoordinate.getLongitude()));
            translationMap.put(blCoordinate, result);

            result.getPoint().setFloor(blCoordinate.getFloor());
            result.setNodeName(blCoordinate.getName());
        }

        return result;
    }

    private List<GraphNode> transalteWaypoints(String[] waypointHrefs) {
        List<GraphNode> result = new ArrayList<>();

        if(waypointHrefs != null){
            for (String waypointHref : waypointHrefs) {
                result.add(translateWaypoint(blWaypoints.get(waypointHref)));
            }
        }

        return result;
    }

    private GraphNode translateWaypoint(FEWaypoint blWaypoint) {
        GraphNode result = (GraphNode) translationMap.get(blWaypoint);

        if(result == null) {
            // registers the node in the translation map before the neighbours are resolved
            result = translateBlCoordinate(blWaypoint);

            // The waypoint is already in translationMap from translateBlCoordinate, so when a
            // neighbour links back to it the recursion gets the cached node and ends. Example: if
            // A lists B and B lists A, translating A creates A, then B, and B's lookup of A hits
            // the cache.
            for (String blWaypointHref : getWayointNeighbourHrefs(blWaypoint)) {
                result.addNeighbourNode(translateWaypoint(blWaypoints.get(blWaypointHref)));
            }
        }

        return result;
    }

    //INTERNAL METHODS
    private String[] getLinkedHrfs(AbstractDataModel model, String linkType){
        // Returns the href array stored under the given link type, or null when the model has no
        // such link.
        return model.getLinkedHrefs().get(linkType);
    }
    private String[] getRegionNeighboursHrefs(FERegion region){
        return getLinkedHrfs(region, "link_region_neighbours");
    }

    private String[] getRegionWaypointHrefs(FERegion region){
        return getLinkedHrfs(region, "link_region_waypoints");
    }

    private String[] getRegionWallHrefs(FERegion region){
        return getLinkedHrfs(region, "link_region_walls");
    }

    private String[] getWallWallpointHrefs(FEWall wall){
        return getLinkedHrfs(wall, "link_wall_wallpoints");
    }

    private String[] getWayointNeighbourHrefs(FEWaypoint waypoint){
        return getLinkedHrfs(waypoint, "link_waypoint_neighbours");
    }








    //PATH CREATION

    private List<Path> createPathForRegion(Region region) {
        // Groups the region's waypoints by path name, orders each group and then sets each node's
        // distance to the next one.
        Map<String, List<GraphNode>> pathMap = new HashMap<>();

        for (GraphNode node : region.getVertexes()){
            addVertexToPath(pathMap, node);
        }

        List<Path> paths = sortPathesInOneList(pathMap);

        addDistancesToPath(paths);

        return  paths;
    }

    /**
     * Path order follows the HashMap key iteration and is not guaranteed.
     */
    private List<Path> sortPathesInOneList(Map<String, List<GraphNode>> pathMap) {
        LinkedList<Path> paths = new LinkedList<>();
        Set<String> pathNames = pathMap.keySet();
        for (String pathName : pathNames) {
            List<GraphNode> graphNodes = pathMap.get(pathName);
            if(graphNodes != null) {
                Path path = new Path();
                path.setName(pathName);
                path.setGraphNodes(graphNodes);
                paths.add(path);

                List<GraphNode> nodesOfPath = path.getGraphNodes();
                // Compares whole names as text, case-insensitively, so "P-10-1" sorts before
                // "P-2-1".
                Collections.sort(nodesOfPath, new Comparator<GraphNode>() {
                    @Override
                    public int compare(GraphNode lhs, GraphNode rhs) {
                        return lhs.getNodeName().compareToIgnoreCase(rhs.getNodeName());
                    }
                });
            }
        }
        return paths;
    }

    private void addDistancesToPath(List<Path> pathsList) {

        for (Path path : pathsList) {
            List<GraphNode> nodesOfGraph = path.getGraphNodes();

            // Walks the sorted nodes in pairs and gives each node the CommonUtils.getDistance
            // value to its successor.
            Iterator<GraphNode> it = nodesOfGraph.iterator();

            GraphNode thisNode = null;
            GraphNode nextNode = null;
            while (it.hasNext()){
                if(thisNode == null){
                    thisNode = it.next();
                }
                if(it.hasNext()){
                    nextNode = it.next();
                }

                // Only a single-node path gets here, and its node gets Integer.MAX_VALUE. Example:
                // for [n1, n2, n3], n1 and n2 get the distances to n2 and n3, then the iterator is
                // exhausted and the loop ends without setting n3.
                if (nextNode == null) {
                    thisNode.setDist(Integer.MAX_VALUE);
                } else {
                    FELocation thisLatLng = new FELocation(true);
                    thisLatLng.setLatitude(thisNode.getLatitude());
                    thisLatLng.setLongitude(thisNode.getLongitude());
                    FELocation nextLatLng = new FELocation(true);
                    nextLatLng.setLatitude(nextNode.getLatitude());
                    nextLatLng.setLongitude(nextNode.getLongitude());

                    thisNode.setDist(CommonUtils.getDistance(thisLatLng, nextLatLng));
                }
                thisNode = nextNode;
                nextNode = null;
            }
        }
    }


    // groups vertexes named "<path>-x-y" by their path name
    private void addVertexToPath(Map<String, List<GraphNode>> pathMap, GraphNode vertex) {

        // Only names that split into exactly three parts join a path, keyed by the first part:
        // "P-1-2" goes to "P", while "P-1" and "P-1-2-3" are skipped.
        final String[] split = vertex.getNodeName().split("-");
        if (split.length == 3) {
            String regionName = split[0];
            List<GraphNode> nodesOfPath = pathMap.get(regionName);
            if (nodesOfPath == null) {
                nodesOfPath = new LinkedList<>();
                pathMap.put(regionName, nodesOfPath);
            }

            nodesOfPath.add(vertex);
        }
    }
}
