/*
 * Checks Graph's Dijkstra routing on small hand-built regions on floor 0, and GraphNode's
 * neighbour map. Each test makes nodes with node, joins them both ways with link and wraps them in
 * one Region with region. It then compares the node names of the returned route, taken with names,
 * against the expected order.
 */
package de.brinovo.model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GraphTest {

	/**
	 * A spacing of 0.0001 degrees between test nodes, about 11 m of latitude.
	 */
	private static final double D = 0.0001;

	/** A waypoint as the SDK's NavigationGraphTranslator makes one. */
	private static GraphNode node(String name, double latitude, double longitude) {
		GraphNode node = new GraphNode(new SpatialGeoPoint(latitude, longitude));
		node.getPoint().setFloor(0);
		node.setNodeName(name);
		return node;
	}

	private static void link(GraphNode... route) {
		for (int i = 1; i < route.length; i++) {
			route[i - 1].addNeighbourNode(route[i]);
			route[i].addNeighbourNode(route[i - 1]);
		}
	}

	private static Region region(List<Wall> walls, GraphNode... vertexes) {
		Region region = new Region();
		region.setFloor(0);
		region.setName("Hall");
		region.setWalls(walls);
		// The vertexes are copied into an ArrayList, so the Region gets a growable list, not the
		// fixed-size Arrays.asList view.
		region.setVertexes(new ArrayList<>(Arrays.asList(vertexes)));
		return region;
	}

	private static List<String> names(List<GraphNode> route) {
		List<String> names = new ArrayList<>();
		for (GraphNode node : route) {
			names.add(node.getNodeName());
		}
		return names;
	}

	@Test
	public void routesFromTheMiddleOfACorridorReachBothEnds() {
		// Both neighbours of the start lie at the same distance from it.
		GraphNode west2 = node("west2", 0, -2 * D);
		GraphNode west1 = node("west1", 0, -D);
		GraphNode middle = node("middle", 0, 0);
		GraphNode east1 = node("east1", 0, D);
		GraphNode east2 = node("east2", 0, 2 * D);
		link(west2, west1, middle, east1, east2);
		List<Region> regions = Collections.singletonList(
				region(new ArrayList<Wall>(), west2, west1, middle, east1, east2));

		// The start lies D/10 north of middle, so the route begins there. A target at -2.1 D or
		// 2.1 D lies just past west2 or east2, so each corridor end is reached in turn.
		assertEquals(Arrays.asList("middle", "west1", "west2"),
				names(new Graph(regions).startDijkstraNavigation(D / 10, 0, 0, 0, -2.1 * D, 0)));
		assertEquals(Arrays.asList("middle", "east1", "east2"),
				names(new Graph(regions).startDijkstraNavigation(D / 10, 0, 0, 0, 2.1 * D, 0)));
	}

	@Test
	public void eachNavigationOnOneGraphGivesOnlyItsOwnRoute() {
		GraphNode west = node("west", 0, -D);
		GraphNode middle = node("middle", 0, 0);
		GraphNode east = node("east", 0, D);
		link(west, middle, east);
		Graph graph = new Graph(Collections.singletonList(region(new ArrayList<Wall>(), west, middle, east)));

		// The second call on the same Graph must give only its own two nodes, whatever the first
		// call left behind.
		assertEquals(Arrays.asList("west", "middle"), names(graph.startDijkstraNavigation(0, -D, 0, 0, 0, 0)));
		assertEquals(Arrays.asList("middle", "east"), names(graph.startDijkstraNavigation(0, 0, 0, 0, D, 0)));
		// No node on floor 1 to start from: nothing is reached.
		assertEquals(new ArrayList<String>(), names(graph.startDijkstraNavigation(0, 0, 1, 0, D, 0)));
	}

	@Test
	public void aNeighbourIsFoundAndRemovedByAnyNodeOrPointAtItsPlace() {
		GraphNode hall = new GraphNode();
		hall.setPoint(new SpatialGeoPoint(0, D));
		GraphNode door = node("door", 0, 0);
		hall.addNeighbourNode(door);
		GraphNode stairs = node("stairs", D, 0);
		hall.addNeighbourNode(stairs);

		// The key is a new node at door's place, so the neighbour map matches by position, not by
		// identity. The stored weight equals hall.distanceBetween(door).
		assertEquals(hall.distanceBetween(door), hall.getNeighbours().get(node("doorAgain", 0, 0)), 0);
		hall.removeNeighbourNode(node("doorAgain", 0, 0));
		// A bare point at (D, 0), the stairs' place, also removes that neighbour.
		hall.removeNeighbourNode(new SpatialGeoPoint(D, 0));
		assertTrue(hall.getNeighbours().isEmpty());
	}

	@Test
	public void aStartBehindAWallJoinsTheGraphOnItsOwnSideAndTheRouteGoesRound() {
		double lat = 52.5;
		double lng = 13.4;
		GraphNode west = node("west", lat + D / 10, lng - 3 * D);
		GraphNode northWest = node("northWest", lat + 2 * D, lng - 3 * D);
		// The top edge at lat + 2 D passes north of the wall's end at lat + D, so it gives the way
		// round the wall.
		GraphNode northEast = node("northEast", lat + 2 * D, lng + 0.6 * D);
		GraphNode east = node("east", lat - D / 10, lng + 0.6 * D);
		link(west, northWest, northEast, east);
		Wall wall = new Wall();
		wall.setName("wall");
		wall.setGraphNodes(Arrays.asList(node("wallSouth", lat - D, lng), node("wallNorth", lat + D, lng)));

		// The start is nearer to east, but east lies behind the wall.
		Graph graph = new Graph(Collections.singletonList(
				region(Collections.singletonList(wall), west, northWest, northEast, east)));
		// Scaled by cos 52.5°, east is about 0.56 D from the start and west about 1.65 D. The
		// route still joins at west.
		assertEquals(Arrays.asList("west", "northWest", "northEast", "east"),
				names(graph.startDijkstraNavigation(lat, lng - 0.3 * D, 0, lat, lng + D, 0)));
	}
}
