/*
 * Loads FEDeviceAction models through the generic model-loading task, adding nothing of its own;
 * LoadAllDataTask includes it among its requests.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.services.tasks.common.AbstractLoadModelTask;

public class LoadActionTask extends AbstractLoadModelTask<FEDeviceAction> {
	
	
	
	public LoadActionTask(Gateway gateway) {
		super(gateway, FEDeviceAction.class);
	}

}
