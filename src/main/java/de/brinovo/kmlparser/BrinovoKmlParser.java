package de.brinovo.kmlparser;

import de.brinovo.model.GraphNode;
import de.brinovo.model.SpatialGeoPoint;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler driven by flags. Names classify elements: REGION_n or ZONE_n opens a region, and
 * PATH_n, WALL_n and NEIGHBOUR_n open placemarks inside the current region.
 */
public class BrinovoKmlParser extends DefaultHandler {

	private static final String PATH_NAME_PREFIX = "PATH";
	/**
	 * matches() needs the whole name to match: "ZONE_3" and "REGION_12" match, "REGION_12a" does
	 * not.
	 */
	private static final String REGION_NAME_REGEXP = "(REGION|ZONE)+_([0-9]+)$";
	private static final String TAG_COORDINATES = "coordinates";
	private static final String TAG_FOLDER = "Folder";
	private static final String TAG_LINESTRING = "LineString";
	private static final String TAG_NAME = "name";
	private static final String TAG_PLACEMARK = "Placemark";
	private static Logger log = Logger.getLogger(BrinovoKmlParser.class.getName());
	private static final CharSequence NEIGHBOUR_NAME_PREFIX = "NEIGHBOUR";
	private static final CharSequence TAG_DESCRIPTION = "description";
	private static final CharSequence TAG_POINT = "Point";
	private static final CharSequence WALL_NAME_PREFIX = "WALL";
	private String currentDescription;
	private String currentFloor;
	private GraphNode currentNeighbour;
	private String currentPathName;
	private String currentWallName;
	private String currentPointName;
	private String currentZoneName;

	private boolean inLineString;
	private boolean inNeighbour;
	private boolean inPath;
	private boolean inPoint;
	private boolean inRegion;
	private boolean inWall;
	private boolean isDescription;
	
	/** Map to know for region names their floor */
	private Map<String, String> zoneFloors = new HashMap<String, String>();
	/** Names of paths and walls, respectively for every region.*/
	private final HashMap<String, HashSet<String>> paths =
			new HashMap<String, HashSet<String>>();
	private final HashMap<String, HashSet<String>> walls =
			new HashMap<String, HashSet<String>>();
	
	HashMap<String, String> currentPathLineStrings = new HashMap<String,String>();
	HashMap<String, String> currentWallLineStrings = new HashMap<String,String>();
	/**Map which holds the path line strings by path name, per region name.*/
	private Map<String, Map<String,String>> pathLineStrings = new HashMap<String, Map<String,String>>();
	/**Map which holds the wall line strings by wall name, per region name.*/
	private Map<String, Map<String,String>> wallLineStrings = new HashMap<String, Map<String,String>>();
	
	
	/**Map which holds the neighbour descriptions.*/
	private Map<String, Map<GraphNode, String>> zoneNeighbourDescriptions = new HashMap<String, Map<GraphNode,String>>();

	/** String StringBuilder, which contains all Strings of a character chunk */
	private StringBuilder characters = new StringBuilder();
	

	@Override
	public void characters(char[] ch, int start, int length){
		// Inside a neighbour description, a newline is appended after a trimmed chunk whose raw
		// text did not end in one. The generator splits these lines on "\n". Other text is kept
		// as delivered, since a chunk may end inside a word or between two coordinates; the
		// handlers trim it.
		if (inNeighbour && isDescription) {
			characters.append(new String(ch, start, length).trim());
			if (ch[start+length-1] != '\n'){
				characters.append("\n");
			}
		} else {
			characters.append(ch, start, length);
		}
	}


	@Override
	public void endElement(String uri, String tagName, String qName) {
		// A parser without namespace support passes an empty local name, so the qualified name is
		// used.
		if (tagName == null || tagName.isEmpty()) {
			tagName = qName;
		}
		if(tagName.equals(TAG_NAME)) {
			processName();
		}
		if (tagName.equals(TAG_DESCRIPTION))
			processDescription();
		if(tagName.equals(TAG_COORDINATES))
			processCoordinates();
		// Flags are reset and the buffer is cleared on every end tag. The handlers above therefore
		// see only text since the previous end tag.
		resetParsingLocation(tagName);
		characters.setLength(0);
	}

	/**
	 * Returns the floor number for the given region name.
	 *
	 * @param regionName the name of the region
	 * @return the floor number parsed from the region's description
	 */
	public int getFloorForRegionName(String regionName){
		// Throws NumberFormatException if the region has no floor description or the description
		// is not an integer.
		return Integer.parseInt(zoneFloors.get(regionName));
	}

	/**
	 * Returns {@link #pathLineStrings}
	 * @return {@link #pathLineStrings}
	 */
	public Map<String, Map<String, String>> getPathLineStrings() {
		return pathLineStrings;
	}
	
	/**
	 * Returns {@link #wallLineStrings}
	 * @return {@link #wallLineStrings}
	 */
	public Map<String, Map<String, String>> getWallLineStrings() {
		return wallLineStrings;
	}
	
	/**
	 * Retruns {@link #zoneFloors}
	 * @return {@link #zoneFloors}
	 */
	public Map<String, String> getZoneFloors() {
		return zoneFloors;
	}
	

	/**
	 * Returns the zone neighbour descriptions.
	 * @return {@link #zoneNeighbourDescriptions}
	 */
	public Map<String, Map<GraphNode, String>> getZoneNeighbourDescriptions() {
		return zoneNeighbourDescriptions;
	}
	
	private void processCoordinates() {

		if(inPath && inLineString) {
			processPath();
		}

		if(inWall && inLineString) {
			processWall();
		}

		if(inNeighbour && inPoint) {
			processNeighbourPoint();
		}
	}

	/**
	 * A region's own description must be its floor number as text. A neighbour's description is
	 * kept until its coordinates arrive.
	 */
	private void processDescription() {
		if (inNeighbour)
			currentDescription = characters.toString().trim();
		if (inRegion && !inNeighbour && !inPath && !inWall) {
			String description = characters.toString().trim();
			currentFloor = description;
			zoneFloors.put(currentZoneName, currentFloor);
			log.info("Found floor description: "+currentFloor);
		}
	}

	/**
	 * Names are tested against all four patterns, e.g. "PATH_4" starts a path.
	 */
	private void processName() {
		String name = characters.toString().trim();
		if (name.matches(REGION_NAME_REGEXP))
			processZone(name);
		if (name.matches(NEIGHBOUR_NAME_PREFIX + "_([0-9]+)$"))
			processNeigbour(name);
		if (name.matches(PATH_NAME_PREFIX + "_([0-9]+)$"))
			processPath(name);
		if (name.matches(WALL_NAME_PREFIX + "_([0-9]+)$"))
			processWall(name);
	}

	private void processNeigbour(String name) {
		inNeighbour = true;
		currentNeighbour = new GraphNode();

		Map<GraphNode,String> zoneNeighbours = zoneNeighbourDescriptions.get(currentZoneName);

		if (zoneNeighbours == null) {
			Map<GraphNode,String> newZoneNeighbours = new HashMap<GraphNode,String>();
			zoneNeighbourDescriptions.put(currentZoneName, newZoneNeighbours);
		}

		currentPointName = name;
		currentNeighbour.setNodeName(currentPointName);
		log.info("Found new neighbour: " + currentPointName + " for " +  currentZoneName);
	}

	private void processNeighbourPoint() {
		String point = characters.toString().trim();
		SpatialGeoPoint neighbour = new SpatialGeoPoint(point);
		// Uses the latest region description, so the region's floor must be read before the
		// neighbour's coordinates.
		neighbour.setFloor(Integer.valueOf(currentFloor));
		currentNeighbour.setPoint(neighbour);
		// A neighbour equal to one already stored for the region replaces that entry's
		// description.
		zoneNeighbourDescriptions.get(currentZoneName).put(currentNeighbour,currentDescription);
		log.info("Found Point Coordinates " + currentNeighbour.getPoint() + "// " + currentNeighbour.getNodeName() +  " -- " + currentDescription +  " -- " + currentZoneName);
	}

	private void processPath() {
		String linestring = characters.toString();
		// Requires a region name to have been seen first; otherwise the lookup gives null and the
		// next line throws.
		Map<String, String>	zonePathStrings = pathLineStrings.get(currentZoneName);
		// Only the first coordinate string per path name is kept; later ones are ignored.
		if (!zonePathStrings.containsKey(currentPathName)) {
			zonePathStrings.put(currentPathName, linestring.trim());
			log.info("Added path LineString:" + linestring.trim());
		}
	}

	private void processPath(String name) {
		inPath = true;
		currentPathName = name;
		//assume that "PATH_" is the start of a new path
		paths.get(currentZoneName).add(currentPathName);
		log.info("Added PATH: " + currentPathName + " to " + currentZoneName);
	}
	private void processWall() {
		String linestring = characters.toString();
		Map<String, String> zoneWallStrings = wallLineStrings.get(currentZoneName);
		// Only the first coordinate string per wall name is kept.
		if (!zoneWallStrings.containsKey(currentWallName)) {
			zoneWallStrings.put(currentWallName, linestring.trim());
			log.info("Added wall LineString:" + linestring.trim());
		}
	}

	private void processWall(String name) {
		inWall = true;
		currentWallName = name;
		//assume that "WALL_" is the start of a new wall
		walls.get(currentZoneName).add(currentWallName);
		log.info("Added WALL: " + currentWallName + " to " + currentZoneName);
	}
	private void processZone(String name) {
		currentZoneName = name;
		inRegion = true;
		// A repeated region name replaces its maps, dropping the paths and walls read earlier for
		// it.
		paths.put(currentZoneName, new HashSet<String>());
		walls.put(currentZoneName, new HashSet<String>());
		pathLineStrings.put(currentZoneName, new HashMap<String,String>());
		wallLineStrings.put(currentZoneName,new HashMap<String,String>());

		log.info("Added Folder: " + name);
	}


	/**
	 * Placemark type flags end with their Placemark. A region ends only at a closing Folder when
	 * no placemark is open.
	 */
	private void resetParsingLocation(String tagName) {
		if (tagName.contains(TAG_DESCRIPTION))
			isDescription = false;
		if (tagName.equals(TAG_POINT))
			inPoint = false;
		if (tagName.equals(TAG_LINESTRING))
			inLineString = false;
		if (tagName.equals(TAG_POINT))
			inPoint = false;
		if (tagName.equals(TAG_PLACEMARK) && inWall)
			inWall = false;
		if (tagName.equals(TAG_PLACEMARK) && inPath)
			inPath = false;
		if (tagName.equals(TAG_PLACEMARK) && inNeighbour)
			inNeighbour = false;
		if (tagName.equals(TAG_FOLDER) && inRegion && !inNeighbour && !inPath && !inWall)
			inRegion = false;
	}

	public void setZoneNeighbourDescriptions(Map<String, Map<GraphNode,String>> zoneNeighbourDescriptions) {
		this.zoneNeighbourDescriptions = zoneNeighbourDescriptions;
	}

	@Override
	public void startElement(String uri, String tagName, String qName, Attributes atts) {
		if (tagName == null || tagName.isEmpty()) {
			tagName = qName;
		}
		// Element flags are set here; the path, wall, neighbour and region flags are set from
		// names in processName.
		if (tagName.equals(TAG_LINESTRING))
			inLineString = true;
		if (tagName.equals(TAG_POINT))
			inPoint = true;
		if (tagName.equals(TAG_DESCRIPTION))
			isDescription = true;
	}
}
