/*
 * Checks, once login is fulfilled, whether locally stored data is enough to skip a download. onRun
 * returns true only if both blulocs and device actions are stored. onSuccess then notifies model
 * listeners, reports the outcome through the gateway and marks the SDK Ready only when the result
 * is true. In both cases every stored bluloc is pushed into the positioning pipeline as a Beacon,
 * as LoadBlulocTask does for downloaded ones. A thrown exception goes to onFailure, which reports
 * it with a readable text.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.tasks.common.TaskPriority;
import com.almefen.indoorpositioning.model.Beacon;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.service.AbstractService;

import java.util.Map;

public class LoadPersitedDataTask extends AbstractTask<Boolean> {

	private Gateway gateway;
	
	public LoadPersitedDataTask(Gateway gateway) {
		super(TaskPriority.CONNECTION_LOAD_PERSITED_DATA_PRIORITY, 1000*60);
		addConnectionDependency(SdkStatus.LoggedIn.ordinal());
		this.gateway = gateway;
	}
	
	@Override
	protected Boolean onRun(AbstractService service) throws Exception {
		boolean success = true;
		boolean hasBlulocs = ServiceHelper.getDataService().loadModels(FEBluloc.class).size() > 0;
		boolean hasActions = ServiceHelper.getDataService().loadModels(FEDeviceAction.class).size() > 0;
		// Both stores must be non-empty; if either is empty, the data has to be downloaded.
		if(!hasBlulocs || !hasActions) {
			success = false;
		}
		return success;
	}
	
	@Override
	protected void onSuccess(Boolean success) {
		super.onSuccess(success);
		ServiceHelper.getDataService().notifyOnModelChanged();
		// A false result is not a task failure: onSuccess still runs, it just does not mark Ready.
		if(success) {
			gateway.notifyInfo(ResponseCode.INFO_LOADED_PERSISTED_DATA, "Loaded persisted data successfully", null);
			DependencyManager.getInstance().addFulfilledDependency(SdkStatus.Ready.ordinal());
		} else {
			gateway.notifyInfo(ResponseCode.INFO_NO_PERSISTED_DATA_AVAILABLE, "No persisted data available. Data has to be downloaded from server.", null);
		}
		
		// This runs for both outcomes; with no stored blulocs the loop does nothing.
		Map<String, FEBluloc> blulocs = ServiceHelper.getDataService().loadModels(FEBluloc.class);
		for(FEBluloc bluloc : blulocs.values()) {
			Beacon b = new Beacon(bluloc.getUuid(), (int)bluloc.getMajor(), (int)bluloc.getMinor());
			b.setFloor(bluloc.getFloor());
			b.setLatitude(bluloc.getLatitude());
			b.setLongitude(bluloc.getLongitude());
			b.setUseForIndoorNavigation(bluloc.isUseForIndoorNavigation());
			try {
				ServiceHelper.getPositioningService().getPipelineManager().processInput(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onFailure(Throwable exception) {
		super.onFailure(exception);
		gateway.notifyFailure(ResponseCode.FAILURE_LOAD_PERSISTED_DATA, "Loading of persisted data failed: " + ExceptionUtils.generateFailureText(exception));
	}
	
}
