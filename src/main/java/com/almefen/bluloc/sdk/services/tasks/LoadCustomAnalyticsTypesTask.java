/*
 * Loads FECustomAnalyticsType models through the generic loader, but only after checking the
 * version code that LoadServerVersion stores.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.FECustomAnalyticsType;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.tasks.common.AbstractLoadModelTask;
import com.almefen.matooi.client.service.AbstractService;

import java.io.IOException;
import java.util.Collection;

/**
 * Loads the custom analytics types only if the stored server version code is at least 72.
 */
public class LoadCustomAnalyticsTypesTask extends
		AbstractLoadModelTask<FECustomAnalyticsType> {

	protected LoadCustomAnalyticsTypesTask(Gateway gateway) {
		super(gateway, FECustomAnalyticsType.class);
	}
	
	@Override
	public Collection<FECustomAnalyticsType> onRun(AbstractService conService) throws IOException {
		// If no version was ever stored, the default 0 applies, so the load is skipped and null is
		// returned instead of a collection.
		if(ServiceHelper.getDataService().loadPreference(LoadServerVersion.PREFS_VERSION_KEY, 0) >= 72) {
			return super.onRun(conService);
		} else {
			return null;
		}
	}
	
}
