/*
 * Waypoint model that passes WAYPOINT_TYPE_ID to its FECoordinate base; its region link value
 * equals FERegion.Link_REGION_WAYPOINTS.
 */
package com.almefen.bluloc.sdk.model.intern;

public class FEWaypoint extends FECoordinate {
	
	public final static String LINK_WAYPOINT_NEIGHBOURS = "link_waypoint_neighbours";
	public final static String LINK_REGION_WAYPOINTS = "link_region_waypoints";
	
	public FEWaypoint() {
		super(FETypeIds.WAYPOINT_TYPE_ID);
	}
	public final static String MODEL_NAME = "bl_bluloc_waypoint";

	@Override
	public String getModelName() {
		return MODEL_NAME;
	}

}
