package de.brinovo.model;

import java.util.LinkedList;
import java.util.List;

/**
 * Defines a named path made of graph nodes.
 *
 */
public class Path {
	private String name;
	
	private List<GraphNode> graphNodes = new LinkedList<GraphNode>();
	
	public List<GraphNode> getGraphNodes() {
		return graphNodes;
	}

	public String getName() {
		return name;
	}

	/**
	 * Finds the geo point of this path that is nearest to the given point
	 * 
	 * @param point
	 * @return
	 */
	public GraphNode getNearestTo(GraphNode point) {
		// Returns null for an empty path.
		GraphNode nearest = null;
		
		if (graphNodes.isEmpty() == false) {
			nearest = graphNodes.get(0);
			
			double nearestDistance = nearest.distanceBetween(point);
			
			/* Search for the nearest point on this path */
			for (GraphNode pathGraphNode : graphNodes) {
				double currentDistance = pathGraphNode.distanceBetween(point);
				
				// Strict < keeps the earliest node when several are equally near.
				if (currentDistance < nearestDistance) {
					nearest = pathGraphNode;
					nearestDistance = currentDistance;
				}
			}
		}
		
		return nearest; 
	}

	public void setGraphNodes(List<GraphNode> graphNodes) {
		this.graphNodes = graphNodes;
	}

	public void setName(String name) {
		this.name = name;
	}
}
