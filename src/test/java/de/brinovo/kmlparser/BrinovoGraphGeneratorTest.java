package de.brinovo.kmlparser;

import de.brinovo.model.Graph;
import de.brinovo.model.GraphNode;
import de.brinovo.model.Region;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BrinovoGraphGeneratorTest {

	@Test
	public void aKmlFloorPlanBecomesRegionsWithWallsAndAGraphAcrossFloors() throws Exception {
		BrinovoGraphGenerator generator = new BrinovoGraphGenerator(getClass().getResourceAsStream("floorplan.kml"));
		assertTrue(generator.generateGraph().isEmpty());
		Collection<Region> regions = generator.getRegions();

		Map<String, Region> byName = new HashMap<>();
		for (Region region : regions) {
			byName.put(region.getName(), region);
		}
		Region hall = byName.get("REGION_1");
		Region upstairs = byName.get("REGION_2");
		assertEquals(0, hall.getFloor());
		assertEquals(1, upstairs.getFloor());
		assertEquals(2, hall.getPaths().size());
		assertEquals(4, hall.getVertexes().size());
		assertEquals(1, hall.getWalls().size());
		assertEquals(52.5001, hall.getWallByName("WALL_1").getGraphNodes().get(1).getLatitude(), 1e-9);
		assertEquals(13.4003, hall.getWallByName("WALL_1").getGraphNodes().get(1).getLongitude(), 1e-9);
		assertTrue(hall.getNeighbours().contains(upstairs));

		// The side corridor ends on the corridor between two of its points and is joined to them;
		// the stairs lead from the corridor's east end to floor 1.
		List<GraphNode> route = new Graph(regions).startDijkstraNavigation(52.50031, 13.40021, 0, 52.5004, 13.4004, 1);
		List<String> names = new ArrayList<>();
		for (GraphNode node : route) {
			names.add(node.getNodeName());
		}
		assertEquals(Arrays.asList("0-PATH_2-0", "0-PATH_2-1", "0-PATH_1-1", "1-PATH_1-0", "1-PATH_1-1"), names);
	}

	@Test
	public void aRouteDownTheStairsLeavesTheStairsAtTheirPointOnTheLowerFloor() throws Exception {
		BrinovoGraphGenerator generator = new BrinovoGraphGenerator(getClass().getResourceAsStream("stairs.kml"));
		assertTrue(generator.generateGraph().isEmpty());

		// From near S2 on floor 2 to near A on floor 0: the stairs end at D, not at PATH_7's first
		// node A.
		List<GraphNode> route = new Graph(generator.getRegions()).startDijkstraNavigation(52.50041, 13.4006, 2, 52.50001, 13.39999, 0);
		List<String> points = new ArrayList<>();
		for (GraphNode node : route) {
			points.add(node.getPoint().getFloor() + " " + Math.round(node.getLongitude() * 1e4) + "," + Math.round(node.getLatitude() * 1e4));
		}
		assertEquals(Arrays.asList("2 134006,525004", "2 134006,525002", "2 134006,525000", "0 134006,525000",
				"0 134004,525000", "0 134002,525000", "0 134000,525000"), points);
		// Two floors down the stairs count 3 m each.
		assertEquals(6, route.get(3).getDist() - route.get(2).getDist(), 1e-9);
	}

	@Test
	public void aPlanWrittenOnePointALineKeepsItsFloorsItsLoopAndEveryLinkAtTheStairs() throws Exception {
		BrinovoGraphGenerator generator = new BrinovoGraphGenerator(getClass().getResourceAsStream("loop.kml"));
		assertTrue(generator.generateGraph().isEmpty());
		Collection<Region> regions = generator.getRegions();

		// From D to A the route takes the side that closes the loop; from C the lift, named on the
		// description's second line, leads to floor 2.
		assertEquals(Arrays.asList("0-PATH_1-3", "0-PATH_1-0"),
				names(new Graph(regions).startDijkstraNavigation(52.50019, 13.4, 0, 52.50001, 13.4, 0)));
		assertEquals(Arrays.asList("0-PATH_1-2", "2-PATH_3-0", "2-PATH_3-1"),
				names(new Graph(regions).startDijkstraNavigation(52.5002, 13.40039, 0, 52.5006, 13.4004, 2)));
	}

	private static List<String> names(List<GraphNode> route) {
		List<String> names = new ArrayList<>();
		for (GraphNode node : route) {
			names.add(node.getNodeName());
		}
		return names;
	}
}
