/*
 * Sends one analytics event to the server, with connection dependencies on Internet and LoggedIn.
 * The constructor stamps the event with the stored user's id and the SDK version. onRun logs the
 * event and flushes pending events, and the gateway is told the event type on success or failure.
 * The run-attempt counter and the event are exposed through getters.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.BaseSettings;
import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.intern.FEDeviceUser;
import com.almefen.bluloc.sdk.model.intern.analytics.AnalyticsEvent;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.tasks.common.TaskPriority;
import com.almefen.bluloc.sdk.utils.CommonUtils;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.service.AbstractService;

public class SendAnalyticsTask extends AbstractTask {

    private AnalyticsEvent analyticsEvent = null;

    private int trys = 0;

    private Gateway gateway;

    public SendAnalyticsTask(Gateway gateway, AnalyticsEvent analyticsEvent) {
        super(TaskPriority.CONNECTION_SEND_ANALYTICS_PRIORITY, 10000L);
        this.gateway = gateway;
        addConnectionDependency(SdkStatus.Internet.ordinal());
        addConnectionDependency(SdkStatus.LoggedIn.ordinal());
        // Defaults are added at construction, so they come from the user stored when the task is
        // created, not when it runs.
        addDefaultUserValues(analyticsEvent);
        this.analyticsEvent = analyticsEvent;
    }


    @Override
    protected Object onRun(AbstractService service) throws Exception {
        // Counts each onRun call, starting from 0, so after two runs getTrys returns 2.
        trys++;
        ServiceHelper.getConnectionService().getRetroConnection().logEvent(analyticsEvent);
        // The flush result becomes the task result passed to onSuccess.
        return ServiceHelper.getConnectionService().getRetroConnection().flushEvents();
    }

    @Override
    protected void onSuccess(Object object) {
        super.onSuccess(object);
        gateway.notifyInfo(ResponseCode.INFO_ANALYTICS_SUCCESSFUL, "Sent: " + analyticsEvent.getType(), analyticsEvent);
    }

    @Override
    protected void onFailure(Throwable throwable) {
        super.onFailure(throwable);
        gateway.notifyFailure(ResponseCode.FAILURE_SEND_ANALYTICS_FAILED, "Could not send " + analyticsEvent.getType() + ": " + ExceptionUtils.generateFailureText(throwable));
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    private void addDefaultUserValues(AnalyticsEvent analyticsEvent) {
        FEDeviceUser user = ServiceHelper.getDataService().loadUser();
        // With no stored user neither payload is added, not even the SDK version.
        if (user != null) {
            // The numeric user id is extracted from the user's href.
            analyticsEvent.addLongPayload("device_user_id", CommonUtils.getIdOfHref(user.getHref()));
            analyticsEvent.addStringPayload("sdk_version", BaseSettings.getSdkVersionNumber());
        }
    }

    public int getTrys() {
        return trys;
    }

    public AnalyticsEvent getAnalyticsEvent() {
        return analyticsEvent;
    }

}
