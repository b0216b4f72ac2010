/*
 * Gives the rest of the SDK the server, sphere name and app key, the device user's token and
 * password for them, and one shared RetroConnection. Each getter reads the three values afresh
 * from the CredentialManager, so storage is their only source. User credentials are saved and
 * loaded under the current three values. Changing the sphere name or app key drops the cached
 * connection, so the next getRetroConnection builds a new one.
 */
package com.almefen.bluloc.sdk.services;

import android.content.Context;
import android.text.TextUtils;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.intern.FEDeviceUser;
import com.almefen.bluloc.sdk.services.connection.CredentialManager;
import com.almefen.bluloc.sdk.services.connection.RetroConnection;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.service.AbstractService;

/**
 * Holds the server, sphere name, app key and the device user's credentials (stored by the
 * CredentialManager) and the RetroConnection built from them.
 */
public class ConnectionService extends AbstractService {
    public static final String NAME = ConnectionService.class.getSimpleName();

    private CredentialManager credentialManager;
    private RetroConnection retroConnection;

    public ConnectionService(Context context) {
        super(NAME, null);
        credentialManager = new CredentialManager(context);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Stored credentials count as set up, so login and register can run without a new
     * setSphereNameAndAppKey.
     */
    public void init(Gateway gateway) {
        // Both values must be non-empty, and if either is missing Setup stays unfulfilled; this
        // method only ever adds the dependency and never removes it.
        if (!TextUtils.isEmpty(getSphereName()) && !TextUtils.isEmpty(getAppKey())) {
            DependencyManager.getInstance().addFulfilledDependency(SdkStatus.Setup.ordinal());
        }
    }

    public String getServer() {
        // Index 0 is the server, 1 the sphere name and 2 the app key; each getter loads the whole
        // array again.
        return credentialManager.loadServerSphereNameAndAppKey()[0];
    }

    public String getSphereName() {
        return credentialManager.loadServerSphereNameAndAppKey()[1];
    }

    public String getAppKey() {
        return credentialManager.loadServerSphereNameAndAppKey()[2];
    }

    public void setSphereNameAndAppKey(String sphereName, String appKey) {
        // Keeps the current server and replaces only the other two values.
        credentialManager.saveServerSphereNameAndAppKey(getServer(), sphereName, appKey);
        // The cached connection belongs to the old values, so it is dropped here and rebuilt on
        // the next getRetroConnection.
        closeConnection();
    }

    public String[] loadUserTokenAndPassword() {
        return loadUserTokenAndPassword(getServer(), getSphereName(), getAppKey());
    }

    public String[] loadUserTokenAndPassword(String server, String sphereName, String appKey) {
        return credentialManager.loadUserTokenAndPassword(server, sphereName, appKey);
    }

    public void saveUserTokenAndPassword(String userToken, String password) {
        // Filed under the current server, sphere name and app key, so loadUserTokenAndPassword()
        // with the same three values finds them again.
        credentialManager.saveUserTokenAndPassword(getServer(), getSphereName(), getAppKey(), userToken, password);
    }

    public FEDeviceUser loadCurrentUser() {
        // The user comes from DataService's models of the current sphere, not from the
        // CredentialManager.
        return ServiceHelper.getDataService().loadUser();
    }

    /**
     * Shares the lock with closeConnection, so two threads cannot both see null and build two
     * connections, and a close cannot interleave with the check.
     */
    public synchronized RetroConnection getRetroConnection() {
        if (retroConnection == null) {
            retroConnection = new RetroConnection();
        }
        return retroConnection;
    }

    public synchronized void closeConnection() {
        retroConnection = null;
    }
}
