/*
 * Loads FEWall models through the generic model-loading task, adding nothing of its own;
 * LoadAllDataTask includes it among its requests.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.intern.FEWall;
import com.almefen.bluloc.sdk.services.tasks.common.AbstractLoadModelTask;

public class LoadWallTask extends AbstractLoadModelTask<FEWall> {

	public LoadWallTask(Gateway gateway) {
		super(gateway, FEWall.class);
	}

}
