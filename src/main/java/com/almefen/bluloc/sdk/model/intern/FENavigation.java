/*
 * Navigation model with no own fields, typed by NAVIGATION_TYPE_ID and stored under the name
 * bl_navigation.
 */
package com.almefen.bluloc.sdk.model.intern;

import com.almefen.bluloc.sdk.model.AbstractDataModel;

public class FENavigation extends AbstractDataModel {
	
	public FENavigation() {
		super(FETypeIds.NAVIGATION_TYPE_ID);
	}
	public final static String MODEL_NAME = "bl_navigation";

	@Override
	public String getModelName() {
		return MODEL_NAME;
	}

}
