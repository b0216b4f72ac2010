package com.almefen.bluloc.sdk.model.intern;

/**
 *
 * Ids for each type need to be unique
 *
 */

public class FETypeIds {
	
	/**
	 * Ids are not in numeric order. Check every existing value, 1002 to 1029, before adding one.
	 */
	public final static int DEVICE_ACTION_TYPE_ID = 1002;
	public final static int DEVICE_USER_TYPE_ID = 1007;
	public final static int BLULOC_TYPE_ID = 1005;
	
	// custom analytics keys
	public final static int CUSTOM_ANALYTICS_TYPE_ID = 1029;
	
	// Navigation
	public final static int NAVIGATION_TYPE_ID = 1025;
	public final static int REGION_TYPE_ID = 1015;
	public final static int WALL_TYPE_ID = 1014;
	public final static int WAYPOINT_TYPE_ID = 1013;
	public final static int COORDINATE_TYPE_ID = 1018;
	

}
