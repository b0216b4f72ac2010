/*
 * Loads waypoint models by handing the gateway and the FEWaypoint class to the shared
 * model-loading base task.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.intern.FEWaypoint;
import com.almefen.bluloc.sdk.services.tasks.common.AbstractLoadModelTask;

/**
 * This class loads waypoints.
 */
public class LoadWaypointTask extends AbstractLoadModelTask<FEWaypoint> {


    public LoadWaypointTask(Gateway gateway) {
        super(gateway, FEWaypoint.class);
    }

}
