/*
 * Bundles seven model-loading tasks into one bulk task with a 60 s timeout that may run only once
 * login is fulfilled. On success it reports how long loading took, marks the SDK Ready and tells
 * model listeners that the data changed.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.tasks.common.AbstractBulkTask;
import com.almefen.bluloc.sdk.services.tasks.common.TaskPriority;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;

public class LoadAllDataTask extends AbstractBulkTask {
	
	private long start;

	public LoadAllDataTask(Gateway gateway) {
		super(gateway, TaskPriority.CONNECTION_UPDATE_DATA_PRIORITY, 1000*60);
		addConnectionDependency(SdkStatus.LoggedIn.ordinal());
	}
	
	@Override
	protected void initRequests() {
		// The start time is taken when the requests are built, so the reported duration covers all
		// seven loads.
		this.start = System.currentTimeMillis();
		addRequest(new LoadBlulocTask(gateway));
		addRequest(new LoadActionTask(gateway));
		addRequest(new LoadRegionTask(gateway));
		addRequest(new LoadWallTask(gateway));
		addRequest(new LoadWaypointTask(gateway));
		addRequest(new LoadCoordinateTask(gateway));
		addRequest(new LoadCustomAnalyticsTypesTask(gateway));
	}
	
	@Override
	protected void onSuccess(Void result) {
		super.onSuccess(result);
		gateway.notifyInfo(ResponseCode.FAILURE_DEBUG, "loading of data took: "+(System.currentTimeMillis()-start)+"ms", null);
		// Ready can also be set by LoadPersitedDataTask when stored data is enough.
		DependencyManager.getInstance().addFulfilledDependency(SdkStatus.Ready.ordinal());
		ServiceHelper.getDataService().notifyOnModelChanged();
	}

}
