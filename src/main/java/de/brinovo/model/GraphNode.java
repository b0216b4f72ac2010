package de.brinovo.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ordered by dist, which the TreeSet queue in Graph relies on. Nodes with equal dist are told
 * apart by identity, so the queue keeps each of them.
 */
public class GraphNode implements Comparable<GraphNode>
{
	private SpatialGeoPoint point;
	private HashMap<GraphNode, Double> neighbours;
	private transient ArrayList<String> pathNames;
	/**
	 * dist and previous hold the working state of the last shortest-path run, not data of the node
	 * itself.
	 */
	public transient double dist = Double.POSITIVE_INFINITY;
	public transient GraphNode previous = null;
	private String nodeName;

    public GraphNode()
    {
        pathNames = new ArrayList<>();
        point = new SpatialGeoPoint(0,0);
        neighbours = new HashMap<>();
    }
	
	/**
	 * Creates a new GraphNode at the given point.
	 */
	public GraphNode(SpatialGeoPoint spatialGeoPoint)
	{
		pathNames = new ArrayList<>();
		point = spatialGeoPoint;
		neighbours = new HashMap<>();
	}

	/**
	 * Adds the given GraphNode as a new neighbor.
	 * 
	 * @param other
	 */
	public void addNeighbourNode(GraphNode other)
	{
		if(other != null)
		{
			// The edge weight is the straight distance in metres between the two points, fixed at
			// the time of adding.
			neighbours.put(other,this.distanceBetween(other));
		}
	}

	public void addNeighbourNode(SpatialGeoPoint other)
	{
	   	// The key is a new node at that point, with no name and an empty neighbour map of its own.
	   	neighbours.put(new GraphNode(other),this.distanceBetween(new GraphNode(other)));
	}

	public void addNeighbourNodes(HashMap<GraphNode, Double> otherGraphNodes)
	{
		neighbours.putAll(otherGraphNodes);
	}

	public void addPathName(String pathName)
	{
		pathNames.add(pathName);
	}

	public int compareTo(GraphNode other)
	{
		int result = Double.compare(dist, other.dist);
		return result != 0 ? result : Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
	}

	public double distanceBetween(GraphNode to)
	{
		return this.getPoint().distanceInMetres(to.getPoint());
	}

	@Override
	public boolean equals(Object other)
	{
		// Equality is by point only, so nodes at the same point with different names are equal. A
		// bare SpatialGeoPoint at that point also compares equal.
		if (other instanceof GraphNode) {
            final GraphNode graphNode =  (GraphNode) other;
            return graphNode.getPoint().equals(this.point);
        }else if (other instanceof SpatialGeoPoint){
			final SpatialGeoPoint spatialGeoPoint =  (SpatialGeoPoint) other;
			return spatialGeoPoint.equals(this.point);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Same as the point's, so a bare SpatialGeoPoint finds an equal node in a hash map.
		return point.hashCode();
	}

	public double getDist() {
		return dist;
	}

	public GeoPoint getGeoPoint() {
		return new GeoPoint(this.getLatitude(),this.getLongitude());
	}

	public double getLatitude() {
		return point.getLatitude();
	}

	public double getLongitude() {
		return point.getLongitude();
	}

	public HashMap<GraphNode, Double> getNeighbours() {
		return neighbours;
	}

	public String getNodeName() {
		return nodeName;
	}

	public ArrayList<String> getPathNames()
	{
		return pathNames;
	}

	public SpatialGeoPoint getPoint()
	{
		return point;
	}

	public GraphNode getPrevious() {
		return previous;
	}

	/**
	 * Removes the given GraphNode from this GraphNode's neighbors.
	 * 
	 * @param other
	 */
	public void removeNeighbourNode(GraphNode other)
	{
		neighbours.remove(other);
	}

	public void removeNeighbourNode(SpatialGeoPoint other)
	{
		neighbours.remove(other);
	}


	/**
	 * Removes the given GraphNode from all of this GraphNode's neighbors' neighbors.
	 * 
	 * @param other Node to be removed
	 */
	public void removeNodeFromAllNeighbours(GraphNode other)
	{
		// Only the direct neighbours are updated. This node's own map still holds other.
		for(GraphNode g: neighbours.keySet()) {
            g.removeNeighbourNode(other);
        }
	}

	public void setDist(double dist) {
		this.dist = dist;
	}

	public void setNeighbours(HashMap<GraphNode, Double> neighbours) {
		this.neighbours = neighbours;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public void setPathNames(ArrayList<String> pathNames) {
		this.pathNames = pathNames;
	}

	public void setPoint(SpatialGeoPoint point) {
		this.point = point;
	}
}
