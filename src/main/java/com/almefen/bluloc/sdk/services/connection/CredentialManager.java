/*
 * Stores connection settings and per-account credentials through PreferenceManager. Server, sphere
 * name and app key go into one fixed database. On loading, each value that was never saved falls
 * back to the matching value of the Settings singleton. Token and password go into a database
 * whose name is built from server, sphere name and app key, so each combination keeps its own
 * credentials. Loading must therefore pass the same three strings that were used when saving.
 */
package com.almefen.bluloc.sdk.services.connection;

import android.content.Context;
import android.text.TextUtils;

import com.almefen.bluloc.sdk.Settings;
import com.almefen.bluloc.sdk.services.data.PreferenceManager;

public class CredentialManager {
    /**
     * Prefix of every database name: alone it names the shared settings store, and with server,
     * sphere name and app key appended it names a per-account store.
     */
    private static final String CREDENTIAL_DATABASE = "CredentialsDB_";

    private static final String PREFS_NAME = "Credentials";

    private final static String PREFS_USERDATA_SERVER = "PREFS_USERDATA_SERVER";
    private final static String PREFS_USERDATA_SPHERENAME = "PREFS_USERDATA_SPHERENAME";
    private final static String PREFS_USERDATA_APPKEY = "PREFS_USERDATA_APPKEY";

    private final static String PREFS_USERDATA_USERTOKEN = "PREFS_USERDATA_USERTOKEN";
    private final static String PREFS_USERDATA_PASSWORD = "PREFS_USERDATA_PASSWORD";

    private PreferenceManager preferenceManager;

    public CredentialManager(Context context) {
        preferenceManager = new PreferenceManager(context);
    }

    public void saveServerSphereNameAndAppKey(String server, String sphereName, String appKey) {
        preferenceManager.putPreference(CREDENTIAL_DATABASE, PREFS_NAME, PREFS_USERDATA_SERVER, server);
        preferenceManager.putPreference(CREDENTIAL_DATABASE, PREFS_NAME, PREFS_USERDATA_SPHERENAME, sphereName);
        preferenceManager.putPreference(CREDENTIAL_DATABASE, PREFS_NAME, PREFS_USERDATA_APPKEY, appKey);
    }

    /**
     * Returns {server, sphereName, appKey} in that order; callers read the values by index.
     */
    public String[] loadServerSphereNameAndAppKey() {
        return new String[]{
                preferenceManager.getDeserializedPreference(CREDENTIAL_DATABASE, PREFS_NAME, PREFS_USERDATA_SERVER,
                        Settings.getInstance().getServer()),
                preferenceManager.getDeserializedPreference(CREDENTIAL_DATABASE, PREFS_NAME, PREFS_USERDATA_SPHERENAME,
                        Settings.getInstance().getSpherename()),
                preferenceManager.getDeserializedPreference(CREDENTIAL_DATABASE, PREFS_NAME, PREFS_USERDATA_APPKEY,
                        Settings.getInstance().getAppKey())};
    }

    public void saveUserTokenAndPassword(String server, String sphereName, String appkey, String userToken, String password) {
        // The parts are joined without separators, so loadUserTokenAndPassword must join the same
        // three strings in the same order to reach this store.
        String dbName = CREDENTIAL_DATABASE + server + sphereName + appkey;
        // If either value is empty, both are written as empty strings, so a half-filled pair is
        // never stored and the saved credentials are cleared.
        if (TextUtils.isEmpty(userToken) || TextUtils.isEmpty(password)) {
            preferenceManager.putPreference(dbName, PREFS_NAME, PREFS_USERDATA_USERTOKEN, "");
            preferenceManager.putPreference(dbName, PREFS_NAME, PREFS_USERDATA_PASSWORD, "");
        } else {
            preferenceManager.putPreference(dbName, PREFS_NAME, PREFS_USERDATA_USERTOKEN, userToken);
            preferenceManager.putPreference(dbName, PREFS_NAME, PREFS_USERDATA_PASSWORD, password);
        }
    }

    /**
     * Returns {userToken, password}; each is null when nothing was saved and "" after a clear, so
     * a caller has to handle both forms.
     */
    public String[] loadUserTokenAndPassword(String server, String sphereName, String appkey) {
        return new String[]{
                preferenceManager.getDeserializedPreference(CREDENTIAL_DATABASE + server + sphereName + appkey, PREFS_NAME, PREFS_USERDATA_USERTOKEN, null),
                preferenceManager.getDeserializedPreference(CREDENTIAL_DATABASE + server + sphereName + appkey, PREFS_NAME, PREFS_USERDATA_PASSWORD, null)};
    }
}
