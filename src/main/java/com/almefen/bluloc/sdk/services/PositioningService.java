/*
 * Turns the results of indoor and outdoor positioning into FELocations for the app. init stores
 * the Gateway, builds the outdoor manager and subscribes this service to both managers. Each
 * update is unwrapped from its Value, converted or passed on, stored as the latest location and
 * sent to the Gateway as INFO_LOCATION_UPDATE. The other methods pass settings through to the two
 * managers.
 */
package com.almefen.bluloc.sdk.services;

import android.content.Context;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.services.positioning.indoor.IndoorPositioningPipelineManager;
import com.almefen.bluloc.sdk.services.positioning.indoor.LocationWithFingerprints;
import com.almefen.bluloc.sdk.services.positioning.outdoor.OutdoorPositioningManager;
import com.almefen.indoorpositioning.IndoorPositioningPipeline;
import com.almefen.matooi.client.service.AbstractService;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.Observable;
import java.util.Observer;

/**
 * Positions the device: indoor by the pipeline of the IndoorPositioningPipelineManager, outdoor by
 * the OutdoorPositioningManager. Every result becomes the latest FELocation and is sent as
 * INFO_LOCATION_UPDATE.
 */
public class PositioningService extends AbstractService implements Observer {
    public static final String NAME = PositioningService.class.getSimpleName();

    private Context context;
    private Gateway gateway;
    private IndoorPositioningPipelineManager indoorManager;
    private OutdoorPositioningManager outdoorManager;
    /**
     * The last location sent; null until the first update.
     */
    private FELocation latestLocation;

    public PositioningService(Context context) {
        super(NAME, new String[]{DataService.NAME});
        this.context = context;
        // The indoor manager exists from construction, but the outdoor manager needs the Gateway
        // and is only built in init.
        indoorManager = new IndoorPositioningPipelineManager(context);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Must run before any update arrives and before the outdoor settings are used, since those
     * rely on gateway and outdoorManager.
     */
    public void init(Gateway gateway) {
        this.gateway = gateway;
        outdoorManager = new OutdoorPositioningManager(gateway, context);
        indoorManager.addObserver(this);
        outdoorManager.addObserver(this);
    }

    /**
     * The pipeline that takes the known beacons and the scanned advertisements.
     */
    public IndoorPositioningPipeline getPipelineManager() {
        return indoorManager.getPipeline();
    }

    public FELocation getLatestLocation() {
        return latestLocation;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Each notification is expected to carry a Value, and the type of its content picks the
        // branch below.
        Object value = ((Value) data).getValue();
        FELocation location;
        if (value instanceof LocationWithFingerprints) {
            LocationWithFingerprints indoor = (LocationWithFingerprints) value;
            // An indoor result becomes a new FELocation, created with true, that copies the
            // position, floor, timestamp and the fingerprints used.
            location = new FELocation(true);
            location.setLatitude(indoor.getLatitude());
            location.setLongitude(indoor.getLongitude());
            location.setFloor(indoor.getFloor());
            location.setTimestamp(indoor.getTimestamp());
            location.getFingerprints().addAll(indoor.getFingerprints());
        } else if (value instanceof FELocation) {
            // An outdoor result already is an FELocation and is passed on as it is.
            location = (FELocation) value;
        } else {
            // Any other content is dropped without changing the latest location and without
            // notifying.
            return;
        }
        // Stored before notifying, so a listener that calls getLatestLocation sees the new
        // location.
        latestLocation = location;
        gateway.notifyInfo(ResponseCode.INFO_LOCATION_UPDATE, "New location", location);
    }

    public void setPathSnappingEnabled(boolean enabled) {
        // This is a call on the class, so the setting is not tied to this instance, while
        // isPathSnappingEnabled asks this instance.
        IndoorPositioningPipelineManager.setPathSnapping(enabled);
    }

    public boolean isPathSnappingEnabled() {
        return indoorManager.isPathSnappingEnabled();
    }

    public void setLimitToDistanceEnabled(boolean enabled) {
        indoorManager.setLimitToDistanceEnabled(enabled);
    }

    public boolean isLimitToDistanceEnabled() {
        return indoorManager.isLimitToDistanceEnabled();
    }

    public void setLimitToDistanceThreshold(double threshold) {
        indoorManager.setLimitToDistanceThreshold(threshold);
    }

    public double getLimitToDistanceThreshold() {
        return indoorManager.getLimitToDistanceThreshold();
    }

    public void setOutdoorPositioningEnabled(boolean enabled) {
        if (enabled) {
            // Both branches use outdoorManager, which exists only after init.
            outdoorManager.enable();
        } else {
            outdoorManager.disable();
        }
    }

    public boolean isOutdoorPositioingEnabled() {
        return outdoorManager.isEnabled();
    }

    public void setOutdooPositioingInterval(long interval) {
        outdoorManager.setUpdateInterval(interval);
    }

    public long getOutdoorPositioningInterval() {
        return outdoorManager.getUpdateInterval();
    }
}
