/*
 * Wall model typed by WALL_TYPE_ID and named bl_bluloc_wall, with a link name tying a wall to its
 * wall points.
 */
package com.almefen.bluloc.sdk.model.intern;

import com.almefen.bluloc.sdk.model.AbstractDataModel;

public class FEWall extends AbstractDataModel {
	
	
	public FEWall() {
		super(FETypeIds.WALL_TYPE_ID);
	}
	public final static String MODEL_NAME = "bl_bluloc_wall";
	public final static String Link_WALL_WALLPOINTS = "link_wall_wallpoints";
	@Override
	public String getModelName() {
		return MODEL_NAME;
	}

}
