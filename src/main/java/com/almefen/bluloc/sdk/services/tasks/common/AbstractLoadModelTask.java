/*
 * Downloads the models of one class from the server and writes them into the local data service.
 * It fetches only changed items when a previous update time is stored and local models exist. The
 * time of the last update is kept as a preference per sphere name, app key and class. Debug info
 * reports counts and timings, and failures go to the gateway as a download failure.
 */
package com.almefen.bluloc.sdk.services.tasks.common;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.AbstractDataModel;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.tasks.ExceptionUtils;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.service.AbstractService;

import java.io.IOException;
import java.util.Collection;

public abstract class AbstractLoadModelTask<T extends AbstractDataModel> extends AbstractTask<Collection<T>> {
    private static final String PREFS_LAST_UPDATE_PREFIX = "LastUpdate_";
    private Class<T> clazz;
    private Gateway gateway;

    protected AbstractLoadModelTask(Gateway gateway, Class<T> clazz) {
        // Update-data priority (30) with a maximum run time of 60000 ms.
        super(TaskPriority.CONNECTION_UPDATE_DATA_PRIORITY, 60000);
        this.addConnectionDependency(SdkStatus.Internet.ordinal());
        this.addConnectionDependency(SdkStatus.LoggedIn.ordinal());
        this.clazz = clazz;
        this.gateway = gateway;
    }

    @Override
    public Collection<T> onRun(AbstractService service) throws IOException {
        // 0 when no time was ever saved for this key.
        long lastUpdate = getLastUpdate(clazz);

        gateway.notifyInfo(ResponseCode.INFO_DEBUG, "Update of " + clazz.getSimpleName(), null);
        long start = System.currentTimeMillis();
        // Taken before the download, so a change made on the server while it runs is fetched again
        // next time.
        long requested = start;
        // Counts the locally stored models, so an emptied local store forces a full download even
        // if a time is saved.
        long oldCount = ServiceHelper.getDataService().loadModels(clazz).size();
        Collection<T> models;


        // Example: stored time 1000 with 5 local models gives the filter "lastModification >=
        // 1000"; stored time 0 or no local models fetches every ACTIVE item. The >= fetches items
        // changed exactly at the stored time again.
        if (lastUpdate > 0 && oldCount > 0) {
            models = ServiceHelper.getConnectionService().getRetroConnection().getModels(clazz, "lastModification >= " + lastUpdate);

        } else {
            models = ServiceHelper.getConnectionService().getRetroConnection().getModels(clazz, "itemState == 'ACTIVE'");
        }
        gateway.notifyInfo(ResponseCode.INFO_DEBUG, "Found " + models.size() + " new/modified models", null);
        gateway.notifyInfo(ResponseCode.INFO_DEBUG, "Downloading took " + (System.currentTimeMillis() - start) + "ms", null);
        start = System.currentTimeMillis();
        ServiceHelper.getDataService().updateModels(models);
        gateway.notifyInfo(ResponseCode.INFO_DEBUG, "Writing took " + (System.currentTimeMillis() - start) + "ms", null);

        // Saved only after the write returns; if the download or write throws, the old time stays
        // and the next run repeats the same query.
        setLastUpdate(clazz, requested);
        return models;
    }


    @Override
    protected void onFailure(Throwable exception) {
        super.onFailure(exception);

        gateway.notifyFailure(ResponseCode.FAILURE_DOWNLOAD, "Download of data failed: " + ExceptionUtils.generateFailureText(exception));
    }

    /**
     * Key parts are joined without separators, e.g. sphere "s", app key "k" and class Door give
     * "LastUpdate_skDoor".
     */
    private long getLastUpdate(Class<? extends AbstractDataModel> clazz) {
        return ServiceHelper.getDataService().loadPreference(
                PREFS_LAST_UPDATE_PREFIX
                        + ServiceHelper.getConnectionService().getSphereName()
                        + ServiceHelper.getConnectionService().getAppKey()
                        + clazz.getSimpleName(), 0L);
    }


    private void setLastUpdate(Class<? extends AbstractDataModel> clazz, long timeInMillis) {
        ServiceHelper.getDataService().savePreference(
                PREFS_LAST_UPDATE_PREFIX
                        + ServiceHelper.getConnectionService().getSphereName()
                        + ServiceHelper.getConnectionService().getAppKey()
                        + clazz.getSimpleName(), timeInMillis);
    }
}
