package com.almefen.bluloc.sdk.model.intern;

import com.almefen.bluloc.sdk.model.AbstractDataModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A named point of a floor plan (wall points); FEWaypoint extends it with path links.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class FECoordinate extends AbstractDataModel {

	public final static String MODEL_NAME = "bl_coordinate";

	private double latitude;
	private double longitude;
	private int floor;
	private String name;

	public FECoordinate() {
		super(FETypeIds.COORDINATE_TYPE_ID);
	}

	protected FECoordinate(int typeId) {
		super(typeId);
	}

	@Override
	public String getModelName() {
		return MODEL_NAME;
	}

}
