/*
 * Loads FERegion models through the generic model-loading task, adding nothing of its own;
 * LoadAllDataTask includes it among its requests.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.intern.FERegion;
import com.almefen.bluloc.sdk.services.tasks.common.AbstractLoadModelTask;

public class LoadRegionTask extends AbstractLoadModelTask<FERegion> {
	
	public LoadRegionTask(Gateway gateway) {
		super(gateway, FERegion.class);
	}

}
