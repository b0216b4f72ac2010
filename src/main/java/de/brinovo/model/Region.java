package de.brinovo.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines a certain region on a certain floor. 
 * 
 */
public class Region {
	private Set<Region> neighbours = new HashSet<Region>();
	/**
	 * The corners start at opposite infinities so the first vertex sets both. For example, one
	 * vertex at (52.5, 13.4) makes both corners (52.5, 13.4).
	 */
	private GeoPoint northEastCorner = new GeoPoint(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	private List<Path> paths = new ArrayList<Path>();
	private GeoPoint southWestCorner = new GeoPoint(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
	private List<GraphNode> vertexes = new ArrayList<GraphNode>();
	private List<Wall> walls = new ArrayList<Wall>();

	private int floor;
	private String name;

	public Region() {};

	public Region(int floor, String name) {
		super();
		this.floor = floor;
		this.name = name;
	}

	/**
	 * Adds a new neighbor region
	 * 
	 * @param neighbour
	 */
	public void addNeighbour(Region neighbour) {
		if (neighbour != null) {
			neighbours.add(neighbour);
		}
	}

	/**
	 * Adds a new vertex and extends the bounding box of this region.
	 * 
	 * @param vertex
	 */
	public void addVertex(GraphNode vertex) {
		// Null is ignored and leaves the bounds unchanged.
		if (vertex != null) {
			northEastCorner.setLatitude(Math.max(northEastCorner.getLatitude(), vertex.getLatitude()));
			northEastCorner.setLongitude(Math.max(northEastCorner.getLongitude(), vertex.getLongitude()));

			southWestCorner.setLatitude(Math.min(southWestCorner.getLatitude(), vertex.getLatitude()));
			southWestCorner.setLongitude(Math.min(southWestCorner.getLongitude(), vertex.getLongitude()));	
			
			vertexes.add(vertex);
		}
	}

	/**
	 * Equality uses floor and name only, matching hashCode. Vertexes, walls and paths don't count.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		Region other = (Region) obj;

		if (floor != other.floor) {
			return false;
		}

		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}

		return true;
	}

	public int getFloor() {
		return floor;
	}

	public String getName() {
		return name;
	}

	/**
	 * List all neighbors of this region
	 * 
	 * @return
	 */
	public Set<Region> getNeighbours() {
		// Returns a copy, so changes to the returned set don't reach this region.
		return new HashSet<Region>(neighbours);
	}

	/**
	 * Gets north east corner. Negative infinity is returned if this region does not contain any vertexes.
	 * 
	 * @return
	 */
	public GeoPoint getNorthEastCorner() {
		// Returns the live object, which addVertex keeps updating.
		return northEastCorner;
	}

	/**
	 * Gets the path by name defined for this region
	 * 
	 * @param pathName
	 * @return
	 */
	public Path getPathByName(String pathName) {
		for (Path path : paths) {
			if (path.getName().equals(pathName)) {
				return path;
			}
		}

		return null;
	}

	public List<Path> getPaths() {
		return paths;
	}

	/**
	 * Gets south west corner. Positive infinity is returned if this region does not contain any vertexes.
	 * 
	 * @return
	 */
	public GeoPoint getSouthWestCorner() {
		return southWestCorner;
	}

	/**
	 * Gets the graphNode that may match the requested spatialGeoPoint
	 * 
	 * @param spatialGeoPoint
	 * @return
	 */
	public GraphNode getVertexBySpatialPoint(SpatialGeoPoint spatialGeoPoint) {
		// Matches by point through GraphNode.equals, which accepts a SpatialGeoPoint. The first
		// match wins.
		for (GraphNode vertex : vertexes)
			if (vertex.equals(spatialGeoPoint)) {
				return vertex;
			}
		return null;
	}

	public List<GraphNode> getVertexes()  {
		return vertexes;
	}
   	
    public Wall getWallByName(String wallName)
    {
        for (Wall wall : walls) {
            if (wall.getName().equals(wallName)) {
                return wall;
            }
        }

      return null;
    }

    public List<Wall> getWalls() {
        return walls;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + floor;

		result = prime * result + ((name == null) ? 0 : name.hashCode());

		return result;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setPaths(List<Path> paths) {
		this.paths = paths;
	}

	/**
	 * Replacing the list does not recompute the corners. They keep the bounds from vertexes added
	 * through addVertex.
	 */
	public void setVertexes(List<GraphNode> vertexes) {
		this.vertexes = vertexes;
	}
	
    public void setWalls(List<Wall> walls) {
        this.walls = walls;
    }
}
