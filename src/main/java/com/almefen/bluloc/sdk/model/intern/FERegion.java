/*
 * Region model with a floor number and a name, typed by REGION_TYPE_ID; its link-name constants
 * label a region's links to walls, waypoints and neighbouring regions.
 */
package com.almefen.bluloc.sdk.model.intern;

import com.almefen.bluloc.sdk.model.AbstractDataModel;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * With callSuper = false, equals and hashCode use only floor and name, not inherited data.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class FERegion extends AbstractDataModel {
	
	public FERegion() {
		super(FETypeIds.REGION_TYPE_ID);
	}
	public final static String MODEL_NAME = "bl_bluloc_region";
	public final static String Link_REGION_WALLS = "link_region_walls";
	public final static String Link_REGION_WAYPOINTS = "link_region_waypoints";
	public final static String Link_REGION_NEIHGBOURS = "link_region_neighbours";
	private int floor;
	private String name;

	@Override
	public String getModelName() {
		return MODEL_NAME;
	}

}
