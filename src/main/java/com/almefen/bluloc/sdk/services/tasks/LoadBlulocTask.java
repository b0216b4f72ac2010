/*
 * Loads FEBluloc models and, once they arrive, turns each into a Beacon with its identifiers,
 * floor, coordinates and navigation flag and feeds it into the positioning pipeline.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.tasks.common.AbstractLoadModelTask;
import com.almefen.indoorpositioning.model.Beacon;

import java.util.Collection;

public class LoadBlulocTask  extends AbstractLoadModelTask<FEBluloc> {

	
	public LoadBlulocTask(Gateway gateway) {
		super(gateway, FEBluloc.class);
	}
	
	@Override
	protected void onSuccess(Collection<FEBluloc> models) {
		for(FEBluloc bluloc : models) {
			// Major and minor are narrowed to int for the Beacon constructor.
			Beacon b = new Beacon(bluloc.getUuid(), (int)bluloc.getMajor(), (int)bluloc.getMinor());
			b.setFloor(bluloc.getFloor());
			b.setLatitude(bluloc.getLatitude());
			b.setLongitude(bluloc.getLongitude());
			b.setUseForIndoorNavigation(bluloc.isUseForIndoorNavigation());
			// Errors are caught per beacon, so one failing input does not stop the rest.
			try {
				ServiceHelper.getPositioningService().getPipelineManager().processInput(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
