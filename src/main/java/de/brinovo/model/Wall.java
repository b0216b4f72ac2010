/*
 * Holds a named list of graph nodes and looks one up by a spatial point.
 */
package de.brinovo.model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Wall {

	private String name;
	private List<GraphNode> graphNodes = new LinkedList<GraphNode>();

	public Wall() {

	}

	/**
	 * Returns the first node, in list order, whose equals accepts the point, or null if none does.
	 */
	public GraphNode getGraphNodeBySpatialPoint(
			SpatialGeoPoint spatialGeoPoint) {
		Iterator<GraphNode> iterator = graphNodes.iterator();
		GraphNode node;
		while (iterator.hasNext()) {
			node = iterator.next();
			if (node.equals(spatialGeoPoint))
				return node;
		}

		return null;

	}

	/**
	 * Returns the stored list itself, so changes to it alter this wall.
	 */
	public List<GraphNode> getGraphNodes() {
		return graphNodes;
	}

	public String getName() {
		return name;
	}

	public void setGraphNodes(List<GraphNode> graphNodes) {
		this.graphNodes = graphNodes;
	}

	public void setName(String name) {
		this.name = name;
	}

}
