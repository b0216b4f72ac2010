/*
 * Creates a new device user account on the server from a random token and password. On success it
 * persists those credentials and the returned user, then marks LoggedIn fulfilled. Like login, it
 * declares connection dependencies on Internet and Setup. onRun generates the credentials into
 * fields that onSuccess reads later, so the fields hold values only after the task has run.
 * Failures clear LoggedIn and notify the gateway with a message chosen by server error code, or
 * with generated failure text for other throwables.
 */
package com.almefen.bluloc.sdk.services.tasks;

import android.os.Build;

import com.almefen.bluloc.sdk.BaseSettings;
import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.AbstractDataModel;
import com.almefen.bluloc.sdk.model.intern.FEDeviceUser;
import com.almefen.bluloc.sdk.model.intern.FEMatooiError;
import com.almefen.bluloc.sdk.model.intern.Plattform;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.connection.RestApiErrorCodeConstants;
import com.almefen.bluloc.sdk.services.connection.RetroConnection;
import com.almefen.bluloc.sdk.services.tasks.common.TaskPriority;
import com.almefen.bluloc.sdk.utils.CommonUtils;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.service.AbstractService;

import java.util.UUID;

/**
 * This task generates a new user token and a random password and registers the account on the server.
 */
public class RegisterTask extends AbstractTask implements RestApiErrorCodeConstants {

    /**
     * Set in onRun and read in onSuccess; null before the task has run.
     */
    private String userToken;

    private String password;

    private Gateway gateway;

    public RegisterTask(Gateway gateway) {
        super(TaskPriority.CONNECTION_CREATE_ACCOUNT_PRIORITY, 60000L);
        addConnectionDependency(SdkStatus.Internet.ordinal());
        addConnectionDependency(SdkStatus.Setup.ordinal());
        this.gateway = gateway;
    }

    @Override
    protected Object onRun(AbstractService queueService) throws Exception {
        // Token and password are independent random UUID strings, and the login name and email are
        // the token plus a fixed suffix.
        userToken = UUID.randomUUID().toString();
        String name = userToken + "@sdk-user.example";
        password = UUID.randomUUID().toString();
        // The password is corrected here before any use, so the value sent to the server and the
        // value saved later are both the corrected one.
        password = CommonUtils.correctPassword(password);

        ServiceHelper.getConnectionService().closeConnection();
        FEDeviceUser user = new FEDeviceUser(name, password);
        user.setOnline(true);
        user.setEmail(name);
        user.setPassword(password);
        user.setDevice(android.os.Build.MODEL);
        user.setItemState(AbstractDataModel.ItemStatus.ACTIVE.getValue());
        user.setPlattform(Plattform.Android);
        user.setPlatformVersion(Build.VERSION.RELEASE);
        user.setSdkVersion(BaseSettings.getSdkVersionNumber());
        RetroConnection connection = ServiceHelper.getConnectionService().getRetroConnection();
        // The object returned by postModel becomes the task result, which onSuccess casts to
        // FEDeviceUser.
        return connection.postModel(user);
    }

    @Override
    protected void onSuccess(Object result) {
        super.onSuccess(result);
        // save user token and password
        ServiceHelper.getConnectionService().saveUserTokenAndPassword(userToken, password);
        // The user returned by the server is stored, not the one built locally in onRun.
        ServiceHelper.getDataService().updateModel((FEDeviceUser) result);
        DependencyManager.getInstance().addFulfilledDependency(SdkStatus.LoggedIn.ordinal());
        // The token in the notification is read back from the connection service's saved
        // credentials at index 0 rather than taken from the field.
        gateway.notifyInfo(ResponseCode.INFO_REGISTERED_NEW_USER, "Created new User", ServiceHelper.getConnectionService().loadUserTokenAndPassword()[0]);
    }

    @Override
    protected void onFailure(Throwable throwable) {
        super.onFailure(throwable);
        // LoggedIn is cleared on every failure, whatever the throwable type.
        DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.LoggedIn.ordinal());
        if (throwable instanceof FEMatooiError) {
            DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.LoggedIn.ordinal());
            switch (((FEMatooiError) throwable).getCode()) {
                case 105:
                case 108:
                    gateway.notifyFailure(ResponseCode.FAILURE_REGSITRATION, "Your app-key or sphere name is not correct.");
                    break;
                // Code 118 also clears Scanning and Ready, so neither status counts as fulfilled
                // after this failure.
                case 118:
                    DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.Scanning.ordinal());
                    DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.Ready.ordinal());
                    gateway.notifyFailure(ResponseCode.FAILURE_LOGIN, "Your app-key or sphere name is not correct.");
                    break;
                default:
                    gateway.notifyFailure(ResponseCode.FAILURE_REGSITRATION, "There was an error while requesting the server. Please try again later");
                    break;
            }
        } else {
            super.onFailure(throwable);
            // Throwables without a server code report text built by ExceptionUtils.
            gateway.notifyFailure(ResponseCode.FAILURE_REGSITRATION, "There was an error with the conenction: " + ExceptionUtils.generateFailureText(throwable));
        }

    }

    /**
     * Registration is never cancelled once queued.
     */
    @Override
    public boolean isCancelable() {
        return false;
    }
}
