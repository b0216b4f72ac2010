/*
 * Logs an existing device user in on the server through the task queue and records the outcome in
 * the shared dependency state. The task declares connection dependencies on the Internet and Setup
 * statuses, keyed by their enum ordinals. onRun closes the current connection and logs in. It
 * fills the returned user with the token-based email, the password and device details, then sends
 * that user back to the server. On success the user is stored locally and LoggedIn is marked
 * fulfilled; server errors clear LoggedIn and send the gateway a message chosen by error code.
 */
package com.almefen.bluloc.sdk.services.tasks;

import android.os.Build;

import com.almefen.bluloc.sdk.BaseSettings;
import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.intern.FEDeviceUser;
import com.almefen.bluloc.sdk.model.intern.FEMatooiError;
import com.almefen.bluloc.sdk.model.intern.Plattform;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.connection.RestApiErrorCodeConstants;
import com.almefen.bluloc.sdk.services.connection.RetroConnection;
import com.almefen.bluloc.sdk.services.tasks.common.TaskPriority;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.service.AbstractService;

public class LoginTask extends AbstractTask<FEDeviceUser> implements RestApiErrorCodeConstants {

    private String userToken;

    private String password;

    private Gateway gateway;

    public LoginTask(Gateway gateway, String userToken, String password) {
        super(TaskPriority.CONNECTION_LOGIN_PRIORITY, 60000L);
        addConnectionDependency(SdkStatus.Internet.ordinal());
        addConnectionDependency(SdkStatus.Setup.ordinal());
        this.userToken = userToken;
        this.password = password;
        this.gateway = gateway;
    }

    @Override
    protected FEDeviceUser onRun(AbstractService service) throws Throwable {
        ServiceHelper.getConnectionService().closeConnection();
        RetroConnection retroConnection = ServiceHelper.getConnectionService().getRetroConnection();
        FEDeviceUser user = retroConnection.login();
        // A null user from login skips the profile update and is returned as is, and onSuccess
        // then leaves LoggedIn untouched.
        if (user != null) {
            // The email is derived from the token, so token abc gives abc@sdk-user.example, the
            // same form RegisterTask uses as the account name when it creates the user.
            user.setEmail(userToken + "@sdk-user.example");
            user.setPassword(password);
            user.setDevice(android.os.Build.MODEL);
            user.setPlattform(Plattform.Android);
            user.setPlatformVersion(Build.VERSION.RELEASE);
            user.setSdkVersion(BaseSettings.getSdkVersionNumber());
            // The completed profile, including password and platform details, is written back to
            // the server before the user becomes the task result.
            retroConnection.updateModel(user);
        }
        return user;
    }

    @Override
    protected void onSuccess(FEDeviceUser result) {
        super.onSuccess(result);
        // The user is stored locally before LoggedIn is marked fulfilled. Without a user nobody
        // is logged in, so LoggedIn stays as it was.
        if (result != null) {
            ServiceHelper.getDataService().updateModel(result);
            DependencyManager.getInstance().addFulfilledDependency(SdkStatus.LoggedIn.ordinal());
        }
    }

    @Override
    protected void onFailure(Throwable throwable) {
        super.onFailure(throwable);
        // Only FEMatooiError carries a server error code, so only this branch clears LoggedIn and
        // picks its message by code.
        if (throwable instanceof FEMatooiError) {
            DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.LoggedIn.ordinal());
            switch (((FEMatooiError) throwable).getCode()) {
                case 105:
                case 108:
                    gateway.notifyFailure(ResponseCode.FAILURE_LOGIN, "Your app-key or sphere name is not correct.");
                    break;
                // Code 118 also clears Scanning and Ready, so neither status counts as fulfilled
                // after this failure.
                case 118:
                    DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.Scanning.ordinal());
                    DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.Ready.ordinal());
                    gateway.notifyFailure(ResponseCode.FAILURE_LOGIN, "The specified app key is not activated.");
                    break;
                case 308:
                    gateway.notifyFailure(ResponseCode.FAILURE_LOGIN, "UserToken is unknown.");
                    break;
                default:
                    gateway.notifyFailure(ResponseCode.FAILURE_LOGIN, "There was an error while requesting the server. Please try again later");
                    break;
            }
        } else {
            super.onFailure(throwable);
            // Other throwables, such as connection errors, leave LoggedIn as it was and report
            // text built by ExceptionUtils.
            gateway.notifyFailure(ResponseCode.FAILURE_LOGIN, "Login failed: " + ExceptionUtils.generateFailureText(throwable));
        }
    }

    /**
     * Login is never cancelled once queued.
     */
    @Override
    public boolean isCancelable() {
        return false;
    }

}
