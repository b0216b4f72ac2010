/*
 * Loads FECoordinate models through the generic model-loading task, adding nothing of its own;
 * LoadAllDataTask includes it among its requests.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.intern.FECoordinate;
import com.almefen.bluloc.sdk.services.tasks.common.AbstractLoadModelTask;

public class LoadCoordinateTask extends AbstractLoadModelTask<FECoordinate> {
	
	public LoadCoordinateTask(Gateway gateway) {
		super(gateway, FECoordinate.class);
	}

}
