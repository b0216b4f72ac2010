package de.brinovo.kmlparser;

import de.brinovo.model.GraphNode;
import de.brinovo.model.Path;
import de.brinovo.model.Region;
import de.brinovo.model.SpatialGeoPoint;
import de.brinovo.model.Wall;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class is an interface for parsing kml-files of the expected region/path/wall specification.
 * The InputSource or necessary inputstream has to be created outside and can be given
 * in the constructor.
 * 
 */
public class BrinovoGraphGenerator {
	
	/**max distance for adding line intersection neighbours*/
    public static final double MAX_TOLERANCE_DISTANCE = 0.5;


	/** SAX Error handler to handle errors thrown while parsing */
	private KmlReaderErrorHandler errorHandler;
	/** logger */
	private final Logger log = Logger.getLogger(BrinovoKmlParser.class);
	/**
	 * Region name to path name to coordinate string, taken from the parser filled in during
	 * construction.
	 */
	private final Map<String, Map<String,String>> pathLineStrings; 
	/** KML content handler holding the parsed line strings */
	private BrinovoKmlParser parser;
	private final Map<String, Map<String,String>> wallLineStrings; 
	
	/* GraphGenerator*/
	private final Map<String, List<Path>> pathsPerRegionName;
	private final Map<String, List<Wall>> wallsPerRegionName;
	
	private final Map<String, Region> regions;

	/**
	 * Constructor for GraphGenerator.
	 * @param inputStream
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public BrinovoGraphGenerator(InputStream inputStream) throws SAXException, 
															  IOException, 
															  ParserConfigurationException {
		// Parsing runs inside the constructor, so parser must be set before its maps are read
		// below.
		initGraphGenerator(new InputSource(inputStream));
		pathLineStrings = parser.getPathLineStrings();
		wallLineStrings = parser.getWallLineStrings();
		pathsPerRegionName = new HashMap<String, List<Path>>();
		wallsPerRegionName = new HashMap<String, List<Wall>>();
		regions = new HashMap<String, Region>();
	}
	/**
	 * Constructor for BrinovoGraphGenerator.
	 * 
	 * @param filename
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public BrinovoGraphGenerator(String filename) throws SAXException, 
														 IOException, 
														 ParserConfigurationException {
		// The file is fully parsed before the finally block closes it, so the maps need no open
		// stream.
		FileInputStream fs = new FileInputStream(new File(filename));
		try {
			initGraphGenerator(new InputSource(fs));
			pathLineStrings = parser.getPathLineStrings();
			wallLineStrings = parser.getWallLineStrings();
			pathsPerRegionName = new HashMap<String, List<Path>>();
			wallsPerRegionName = new HashMap<String, List<Wall>>();
			regions = new HashMap<String, Region>();
		} finally {
			closeSilently(fs);
		}
	}
	/**
	 * No matter what errors are present in the streams for input we do not care
	 * if we can successfully close the stream. We can't do anything else but ignore
	 * this "error"
	 * 
	 * @param fs
	 */
	private void closeSilently(FileInputStream fs) {
		// Close failures are ignored so they can neither mask a parse exception nor fail an
		// otherwise complete parse.
		try {
			fs.close();
		} catch(Exception e) {
			return;
		}
	}
	
	/**
	 * Adds RegionNeighbours to all regions, which have been found while parsing.
	 */
	private void addCrossRegionNeighbours() {
		// Each neighbour description holds lines of "REGION PATH". Every line links the region
		// vertex equal to the parsed point to the other region's vertex at the node of that path
		// nearest to it on the plan, whatever the floors. It also marks the other region as a
		// neighbour.
		for(String regionName : regions.keySet()) {
			Map<GraphNode, String> descriptionPerGraphNode = parser.getZoneNeighbourDescriptions().get(regionName);
			if(descriptionPerGraphNode != null) {
				for(GraphNode neighbourNode : descriptionPerGraphNode.keySet()) {
					int nodeIndexInCurrentRegion = regions.get(regionName).getVertexes().indexOf(neighbourNode);
					if(nodeIndexInCurrentRegion >= 0) {
						GraphNode realNode = regions.get(regionName).getVertexes().get(nodeIndexInCurrentRegion);
						String[] regionNeighbours = descriptionPerGraphNode.get(neighbourNode).split("\n");
						for(String regionNeigbour : regionNeighbours) {
							// A line without a space-separated path name throws
							// ArrayIndexOutOfBoundsException.
							String[] regionAndPath = regionNeigbour.trim().split(" ");
							String descriptionRegionName = regionAndPath[0];
							String descriptionPathName = regionAndPath[1];
							if(regions.containsKey(descriptionRegionName)) {
								// Never null here: regions are keyed from pathsPerRegionName,
								// whose keys come from pathLineStrings.
								if(pathLineStrings.get(descriptionRegionName).containsKey(descriptionPathName)) {
									
									Region neighbourRegion = regions.get(descriptionRegionName);
									Path path = neighbourRegion.getPathByName(descriptionPathName);
									// The path node nearest to realNode's position on the plan,
									// looked up on the path's floor, stands for the other
									// region's vertex at that point. Only realNode gains the
									// neighbour; the other region's description links back.
									GraphNode nearest = path.getNearestTo(new GraphNode(new SpatialGeoPoint(neighbourRegion.getFloor(), realNode.getLatitude(), realNode.getLongitude())));
									realNode.addNeighbourNode(neighbourRegion.getVertexes().get(neighbourRegion.getVertexes().indexOf(nearest)));
									regions.get(regionName).addNeighbour(regions.get(descriptionRegionName));
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Adds a relation between two nodes inside a region if those nodes intersect each other.
	 * Only for same floors.
	 */
	private void addNeighboursForLineIntersections() {
		// For every ordered pair of vertices in a region, a vertex lying within
		// MAX_TOLERANCE_DISTANCE meters of a checkNode edge gets connected to both ends of that
		// edge. The cost grows with the square of the vertex count.
		for(String zonename : regions.keySet()) {
			for(GraphNode regionNode : regions.get(zonename).getVertexes()) {
				for(GraphNode checkNode : regions.get(zonename).getVertexes()) {
					if(!regionNode.getNeighbours().keySet().contains(checkNode) && checkNode != regionNode) {
						// Links to checkNode are collected and added after the loop, because its
						// neighbour key set is being iterated.
						HashSet<GraphNode> neighboursToAdd = new HashSet<GraphNode>();
						Iterator<GraphNode> iterator = checkNode.getNeighbours().keySet().iterator();
						while(iterator.hasNext()) {
							GraphNode checkNodeNeighbour = iterator.next();
							if(!checkNode.equals(checkNodeNeighbour) && !regionNode.equals(checkNodeNeighbour)) {
								if(regionNode.getPoint().distanceToLineSegMtrs(checkNode.getPoint(), checkNodeNeighbour.getPoint()) <= MAX_TOLERANCE_DISTANCE) {
									regionNode.addNeighbourNode(checkNode);
									regionNode.addNeighbourNode(checkNodeNeighbour);
									checkNodeNeighbour.addNeighbourNode(regionNode);
									neighboursToAdd.add(regionNode);
								}
							}
						}
						iterator =  neighboursToAdd.iterator();
						while(iterator.hasNext()) {
							GraphNode graphNode = iterator.next();
							checkNode.addNeighbourNode(graphNode);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Points are separated by whitespace, and consecutive points become mutual neighbours.
	 * Names follow floor-path-index, e.g. "2-PATH_1-0". Node i+1 is created in step i and found
	 * again in step i+1 by point equality. A RuntimeException is thrown if that lookup fails. A
	 * single point yields one node with no neighbours.
	 */
	private LinkedList<GraphNode> convertLineStringToListOfGraphNodes(String regionName, int floor, String pathName, String linestring) {
		LinkedList<GraphNode> result = new LinkedList<GraphNode>();
		
		String[] splittedPath = linestring.split("\\s+");
		for(int i=0; i < splittedPath.length; i++) {
			GraphNode predecessorNode = null;
			GraphNode successorNode = null;
			GraphNode currentNode = null;
			
			if(i > 0) {
				// indexOf compares a SpatialGeoPoint against GraphNode entries, so it relies on
				// the equality those classes define. The current node is the last one added, even
				// where the line returns to a point it already passed.
				SpatialGeoPoint predecessor = new SpatialGeoPoint(splittedPath[i-1]);
				predecessor.setFloor(floor);
				int predecessorId = result.indexOf(predecessor);
				if(predecessorId >= 0) {
					predecessorNode =result.get(predecessorId);
				} else {
					throw new RuntimeException("PredecessorNode not found.");
				}
				SpatialGeoPoint current = new SpatialGeoPoint(splittedPath[i]);
				current.setFloor(floor);
				int currentId = result.lastIndexOf(current);
				if(currentId >= 0) {
					currentNode =result.get(currentId);
				} else {
					throw new RuntimeException("CurrentNode not found.");
				}
			} else if(i == 0) {
				SpatialGeoPoint current = new SpatialGeoPoint(splittedPath[i]);
				current.setFloor(floor);
				currentNode = new GraphNode(current);
				currentNode.setNodeName(floor+"-"+pathName+"-"+i);
				currentNode.addPathName(pathName);
				result.add(currentNode);
			}
			
			if(i < splittedPath.length-1) {
				SpatialGeoPoint successor = new SpatialGeoPoint(splittedPath[i+1]);
				successor.setFloor(floor);
				successorNode = new GraphNode(successor);
				successorNode.setNodeName(floor+"-"+pathName+"-"+(i+1));
				successorNode.addPathName(pathName);
				result.add(successorNode);
			}
			
			if(predecessorNode != null) {
				currentNode.addNeighbourNode(predecessorNode);
			}
			if(successorNode != null) {
				currentNode.addNeighbourNode(successorNode);
			}
		}
		return result;
	}
	
	/**
	 * Builds a Path from one path-name/coordinate-string entry.
	 */
	private Path createPath(String regionName,int floor, Map.Entry<String, String> pathEntry) {
		String pathName = pathEntry.getKey();
		LinkedList<GraphNode> pathGraphNodes = convertLineStringToListOfGraphNodes(regionName, floor, pathName, pathEntry.getValue());
		Path path = new Path();
		path.setName(pathName);
		path.setGraphNodes(pathGraphNodes);
		return path;
	}
	
	/**
	 * Builds a Wall the same way a Path is built; wall nodes are not merged into region vertices.
	 */
	private Wall createWall(String regionName,int floor, Map.Entry<String, String> pathEntry) {
		String wallName = pathEntry.getKey();
		LinkedList<GraphNode> wallGraphNodes = convertLineStringToListOfGraphNodes(regionName, floor, wallName, pathEntry.getValue());
		Wall wall = new Wall();
		wall.setName(wallName);
		wall.setGraphNodes(wallGraphNodes);
		return wall;
	}
	
	private void fillPaths() {
		for(Map.Entry<String, Map<String,String>> regionEntry: pathLineStrings.entrySet()){
			String regionName = regionEntry.getKey();
			// A region with a missing or non-numeric description throws NumberFormatException
			// here.
			int floor = Integer.valueOf(parser.getZoneFloors().get(regionName));
			pathsPerRegionName.put(regionName, new ArrayList<Path>());
			for(Map.Entry<String, String> pathEntry: regionEntry.getValue().entrySet()) {
				pathsPerRegionName.get(regionName).add(createPath(regionName, floor, pathEntry));
			}
		}
	}
	
	private void fillWalls() {
		for(Map.Entry<String, Map<String,String>> regionEntry: wallLineStrings.entrySet()){
			String regionName = regionEntry.getKey();
			int floor = Integer.valueOf(parser.getZoneFloors().get(regionName));
			wallsPerRegionName.put(regionName, new ArrayList<Wall>());
			for(Map.Entry<String, String> wallEntry: regionEntry.getValue().entrySet()) {
				wallsPerRegionName.get(regionName).add(createWall(regionName, floor, wallEntry));
			}
		}
	}
	
	private void fillRegions() {
		// Every parsed region gets an entry, since the parser adds each region to both line-string
		// maps.
		for(String regionName : pathsPerRegionName.keySet()) {
			Region region = new Region();
			region.setName(regionName);
			
			region.setWalls(wallsPerRegionName.get(regionName));
			region.setPaths(pathsPerRegionName.get(regionName));
			region.setFloor(parser.getFloorForRegionName(regionName));
			regions.put(regionName, region);
		}
		// Must run after all regions are stored, because merging looks them up by name.
		unifyPathsByRegion();
	}
	
	/**
	 * Call order matters. Paths and walls come first, then regions, whose vertices are merged from
	 * path nodes. Only then are intersection and cross-region links added against the merged
	 * vertices. Returns the parser messages, sorted.
	 */
	public List<XmlParsingMessage> generateGraph() {
		fillPaths();
		fillWalls();
		fillRegions();
		addNeighboursForLineIntersections();
		addCrossRegionNeighbours();
		return errorHandler.getMessages();
	}

	public Collection<Region> getRegions() {
		// Returns a new set, so callers' additions or removals do not touch the internal map; the
		// Region objects are shared.
		return new HashSet<Region>(regions.values());
	}
	
	
	/**
	 * Parses the given input source with a new KML content handler.
	 * @param inputSource
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private void initGraphGenerator(InputSource inputSource)
			throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// do not resolve external entities of the parsed document
		saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser newSAXParser = saxParserFactory.newSAXParser();
		parser = new BrinovoKmlParser();
		XMLReader xmlReader = newSAXParser.getXMLReader();
		xmlReader.setContentHandler(parser);
		errorHandler = new KmlReaderErrorHandler();
		xmlReader.setErrorHandler(errorHandler);
		// Runs synchronously; warnings and errors go to errorHandler rather than being thrown by
		// it.
		xmlReader.parse(inputSource);
		log.info("Parsing of InputSource completed!");
	}
	
	/**
	 * Path nodes equal to an existing region vertex are merged into that vertex. The vertex takes
	 * over their neighbours and first path name, and each neighbour is linked back to it. This
	 * connects paths that share a point. Unmatched nodes become new vertices.
	 */
	private void unifyPathsByRegion(){
		for(String regionName : pathsPerRegionName.keySet()) {
			for(Path path : pathsPerRegionName.get(regionName)) {
				for(GraphNode node : path.getGraphNodes()) {
					int existingNodeId = regions.get(regionName).getVertexes().indexOf(node);
					if(existingNodeId >= 0) {
						node.removeNodeFromAllNeighbours(node);
						regions.get(regionName).getVertexes().get(existingNodeId).addNeighbourNodes(node.getNeighbours());
						if(node.getPathNames().size() > 0) {
							regions.get(regionName).getVertexes().get(existingNodeId).addPathName(node.getPathNames().get(0));
						}
						for(GraphNode anotherNode : node.getNeighbours().keySet()) {
							anotherNode.addNeighbourNode(regions.get(regionName).getVertexes().get(existingNodeId));
						}
					} else {
							regions.get(regionName).addVertex(node);
					}
				}
			}
		}
	}
}
