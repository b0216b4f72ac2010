package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.model.AbstractDataModel;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.service.AbstractService;

/**
 * This task updates an data model to the server.
 */
public class UpdateModelTask extends AbstractTask {

    private AbstractDataModel model;

    private Gateway gateway;

    /**
     * Unlike the other tasks here, no connection dependencies are added. Any AbstractDataModel is
     * accepted.
     */
    public UpdateModelTask(Gateway gateway,AbstractDataModel model) {
        super(30, 60000L);
        this.model = model;
        this.gateway = gateway;
    }

    @Override
    protected Object onRun(AbstractService service) throws Exception {
        ServiceHelper.getConnectionService().getRetroConnection().updateModel(model);
        // The server response is discarded, so the result is always null.
        return null;
    }

    @Override
    protected void onFailure(Throwable throwable) {
        super.onFailure(throwable);
        gateway.notifyFailure(ResponseCode.FAILURE_UPDATE_MODEL, ExceptionUtils.generateFailureText(throwable));
    }
}
