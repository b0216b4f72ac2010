package de.brinovo.model;

import de.brinovo.geo.GeoHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Holds graph nodes and walls, grouped by region name. A candidate node is only checked against
 * walls of its own region.
 */
public class Graph {

	private final Map<String, List<GraphNode>> zoneGraph;
	private final Map<String, List<Wall>> wallGraph;

	/**
	 * Static, so all Graph instances share one path. Constructing any Graph and starting any
	 * navigation replace it with an empty one.
	 */
	private static Vector<GraphNode> navigationPath;

	public static Vector<GraphNode> getNavigationPath() {
		return navigationPath;
	}

	public static void setNavigationPath(Vector<GraphNode> navigationPath) {
		Graph.navigationPath = navigationPath;
	}

	public Graph(Map<String, List<GraphNode>> zoneGraphs, Map<String, List<Wall>> wallGraph) {
		this.zoneGraph = zoneGraphs;
		this.wallGraph = wallGraph;
		navigationPath = new Vector<GraphNode>();
	}

	public Graph(Collection<Region> regions) {
		this(transformToMap(regions), transformToWallMap(regions));
	}

	/**
	 * Transform regions to a simple map with GraphNodes
	 * 
	 * @param regions
	 * @return
	 */
	private static Map<String, List<GraphNode>> transformToMap(Collection<Region> regions) {
		Map<String, List<GraphNode>> map = new HashMap<String, List<GraphNode>>();

		for (Region region : regions) {
			// Maps are keyed by name only, so regions with the same name on different floors share
			// one node list.
			if (!map.containsKey(region.getName())) {
				map.put(region.getName(), new ArrayList<GraphNode>());
			}

			map.get(region.getName()).addAll(region.getVertexes());
		}

		return map;
	}

	/**
	 * Transform regions to a simple Map for walls
	 * 
	 * @param regions
	 * @return
	 */
	private static Map<String, List<Wall>> transformToWallMap(Collection<Region> regions) {
		Map<String, List<Wall>> wallMap = new HashMap<String, List<Wall>>();

		for (Region region : regions) {
			// Same name keying as for nodes: walls of regions sharing a name end up in one list.
			if (!wallMap.containsKey(region.getName())) {
				wallMap.put(region.getName(), new ArrayList<Wall>());
			}

			region.getWalls();
			wallMap.get(region.getName()).addAll(region.getWalls());
		}

		return wallMap;
	}

	/**
	 * Adds the nodes from the source to the given node to the navigation
	 * path by following the previous links recursively.
	 * 
	 * @param currentGraphNode
	 * @return
	 */
	private Vector<GraphNode> addToPath(GraphNode currentGraphNode) {
		// dijkstra(String) marks the source by pointing previous at itself. This is what ends the
		// recursion.
		if (currentGraphNode == currentGraphNode.previous) {
			System.out.printf("start * %s", currentGraphNode.getNodeName());
			getNavigationPath().add(currentGraphNode);
		} else if (currentGraphNode.previous == null) {
			System.out.printf("%s(unreached)", currentGraphNode.getNodeName());
		} else {
			System.out.println("distance " + currentGraphNode.dist);
			// Recursing before appending puts the nodes in order from source to target.
			addToPath(currentGraphNode.getPrevious());
			System.out.printf(" -> %s(%f)", currentGraphNode.getNodeName(), currentGraphNode.dist);
			getNavigationPath().add(currentGraphNode);
		}
		// Nodes are appended to the shared static path, which each navigation starts empty.
		return getNavigationPath();
	}

	/**
	 * Relax each possible edge (uv) according to the state of Path, v=the
	 * number of vertex, e=the number of edges ,VlogV for maintain Min Binary
	 * heap, E time to iterate through edges total Time Complexity: Time=O(Elog
	 * V)=O(VlogV+ElogV)
	 * 
	 * @param q
	 */
	private void dijkstra(NavigableSet<GraphNode> q) {
		while (!q.isEmpty()) { // Eventually runs each vertex,logV
			// The set orders nodes by dist, so pollFirst yields the closest unfinished node.
			GraphNode u = q.pollFirst();

			// Unreached nodes start at Integer.MAX_VALUE. Once the closest remaining node is
			// unreached, all the others are too.
			if (u.dist == Integer.MAX_VALUE) {
				break; // leftover GraphNodes are inaccessible
			}

			for (Map.Entry<GraphNode, Double> entry : u.getNeighbours().entrySet()) {
				GraphNode v = entry.getKey();
				// For example, u at 12.5 m plus an edge of 3.0 m gives 15.5 m for v.
				double alternateDist = u.dist + entry.getValue();

				if (alternateDist < v.dist) {
					// Relax (u,v)
					q.remove(v);
					v.dist = alternateDist;
					v.previous = u;
					q.add(v);
				}
			}
		}
	}

	/**
	 * Initialize GraphNodes with lightest distance, greedy approach solve
	 * shortest path problem, Space Complexity: O(V)
	 * 
	 * @param startName
	 */
	private void dijkstra(String startName) {
		// An unknown start leaves every node unreached, whatever an earlier run linked.
		if (getNode(startName) == null) {
			System.err.printf("Graph doesn't contain start GraphNode \"%s\"\n", startName);
			for (List<GraphNode> zoneNodes : zoneGraph.values()) {
				for (GraphNode v : zoneNodes) {
					v.previous = null;
				}
			}
			return;
		}
		GraphNode source = getNode(startName);

		NavigableSet<GraphNode> q = new TreeSet<GraphNode>();

		// set-up vertices
		for (List<GraphNode> zoneNodes : zoneGraph.values()) {
			for (GraphNode v : zoneNodes) {
				// The source points at itself so addToPath can tell it apart from an unreached
				// node, whose previous is null.
				v.previous = v == source ? source : null;
				v.dist = v == source ? 0 : Integer.MAX_VALUE;
				q.add(v);
			}
		}

		dijkstra(q);
	}

	/**
	 * find the nearest GraphNode to the given location and floor that is not
	 * separated from it by a wall, Time Complexity: ZonesNum*(VertexNum per Zone)
	 * 
	 * @param latitude
	 * @param longitude
	 * @param floor
	 * @return
	 */
	public GraphNode findGraphNode(double latitude, double longitude, int floor) {
		System.out.println("lat:" + latitude + " long:" + longitude + " " + floor);

		// A temporary node at the queried location. It is never added to any zone.
		GraphNode realGraphNode = new GraphNode(new SpatialGeoPoint(latitude, longitude));
		realGraphNode.getPoint().setFloor(floor);
		// Returned as is, with a null name, when no node on that floor is free of walls in
		// between.
		GraphNode tmp = new GraphNode();
		double distance = Double.POSITIVE_INFINITY;
		System.out.println(distance);

		for (Map.Entry<String, List<GraphNode>> zone : zoneGraph.entrySet()) {
			for (GraphNode graphNode : zone.getValue()) {
				if (graphNode.getPoint().getFloor() == floor
						&& !wallInbetween(graphNode.getPoint(), realGraphNode.getPoint(), zone.getKey())) {
					// Using <= lets a later node at equal distance replace an earlier one.
					if (graphNode.getPoint().distanceInMetres(realGraphNode.getPoint()) <= distance) {
						distance = graphNode.getPoint().distanceInMetres(realGraphNode.getPoint());
						tmp = graphNode;
					}
				}
			}
		}

		System.out.println("the found Node is: " + tmp.getNodeName());
		return tmp;
	}

	/**
	 * Checks whether any wall segment of the given region crosses the line
	 * between the two points.
	 * 
	 * @param currentGraphNode
	 * @param realNode
	 * @param region
	 * @return
	 */
	private boolean wallInbetween(SpatialGeoPoint currentGraphNode, SpatialGeoPoint realNode, String region) {
		SpatialGeoPoint rightWallPoint = null;
		SpatialGeoPoint leftWallPoint = null;
		
		// Only walls of the candidate node's region are looked up.
		Collection<Wall> walls = wallGraph.get(region);
		
		if (walls == null || (walls != null && walls.size() == 0)) {
			return false; // region has no walls, nothing to check
		} else {
			for (Wall wall : walls) {
				System.out.println("Wall: " + wall.getName());
				rightWallPoint = null;
				// Consecutive wall nodes form segments. The first node of each wall only opens the
				// first segment.
				for (GraphNode gn : wall.getGraphNodes()) {
					leftWallPoint = new SpatialGeoPoint(gn.getLatitude(), gn.getLongitude());
					// Skips zero-length segments where two consecutive wall nodes coincide.
					if (rightWallPoint != null && !leftWallPoint.equals(rightWallPoint)) {

						SpatialGeoPoint crossPoint = GeoHelper.getIntersection(currentGraphNode, realNode, leftWallPoint,
								rightWallPoint);

						// The intersection is also computed with the wall ends swapped. Either
						// result can count as a hit.
						SpatialGeoPoint crossPoint1 = GeoHelper.getIntersection(currentGraphNode, realNode, 
								rightWallPoint, leftWallPoint);

						/* Check if there is an intersection. */
						if (crossPoint != null) {
							// A hit needs the crossing point inside both the wall segment and the
							// segment between the two points. && binds tighter than ||.
							if (crossPoint.isOnLineWithin(leftWallPoint, rightWallPoint)
									&& crossPoint.isOnLineWithin(currentGraphNode, realNode)
									
									|| crossPoint1.isOnLineWithin(leftWallPoint, rightWallPoint)
									&& crossPoint1.isOnLineWithin(currentGraphNode, realNode)) {
								return true;
							}
						}
					}
					
					rightWallPoint = leftWallPoint;
				}
			}
		}

		return false;
	}

	private void logging(SpatialGeoPoint currentGraphNode, SpatialGeoPoint realNode, Wall wall,
			SpatialGeoPoint leftWallPoint, SpatialGeoPoint rightWallPoint, SpatialGeoPoint crossPoint) {
		System.out.print("cur: " + currentGraphNode + " real: " + realNode + " l: " + leftWallPoint + " r: " + rightWallPoint);
		System.out.print(" Wall: " + wall.getName() + " hit at: "+ crossPoint);
		System.out.println(" hit ? " + (crossPoint != null && crossPoint.isOnLineWithin(leftWallPoint, rightWallPoint)
				&& crossPoint.isOnLineWithin(currentGraphNode, realNode)));
	}

	/**
	 * Finds the GraphNode with the given name in any zone.
	 * 
	 * @param startName
	 * @return the node, or null if none has this name
	 */
	private GraphNode getNode(String startName) {
		// Search follows HashMap iteration order, so with duplicate names it is not fixed which
		// node is returned.
		for (List<GraphNode> zoneNodes : zoneGraph.values()) {
			for (GraphNode v : zoneNodes) {
				if (v.getNodeName().equals(startName)) {
					return v;
				}
			}
		}
		return null;
	}

	public Map<String, List<GraphNode>> getZoneGraphs() {
		return zoneGraph;
	}

	/**
	 * Navigates between the nodes nearest to the given start and end locations.
	 * 
	 * @param startLat
	 * @param startLng
	 * @param startFloor
	 * @param endLat
	 * @param endLng
	 * @param endFloor
	 * @return
	 */
	public Vector<GraphNode> startDijkstraNavigation(double startLat, double startLng, int startFloor, double endLat,
			double endLng, int endFloor) {
		
		GraphNode start = findGraphNode(startLat, startLng, startFloor);
		GraphNode end = findGraphNode(endLat, endLng, endFloor);
		
		System.out.println(start + " " + end);
		// Navigation continues by name, so the nodes found above are looked up again by getNode.
		return startDijkstraNavigation(start.getNodeName(), end.getNodeName());
	}

	public Vector<GraphNode> startDijkstraNavigation(String start, String end) {
		// Every run overwrites dist and previous on all nodes, so results of an earlier start are
		// lost.
		setNavigationPath(new Vector<GraphNode>());
		dijkstra(start);

		// Find target GraphNode from map
		GraphNode graphNode = getNode(end);
		if (graphNode == null) {
			System.err.printf("Graph doesn't contain end GraphNode \"%s\"\n", end);
			return null;
		}
		return addToPath(graphNode);
	}
}
