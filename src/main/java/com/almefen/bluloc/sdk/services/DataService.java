/*
 * Stores SDK data through a CachedModelPreferenceManager in two ways: single preferences go into
 * one fixed table, and models are filed under the sphere name and app key that ConnectionService
 * gives at each call. updateModels applies a server result by saving active items and deleting the
 * rest. loadUser and loadBluloc search the stored models. Listeners run only when
 * notifyOnModelChanged is called; the save methods do not call it.
 */
package com.almefen.bluloc.sdk.services;

import android.content.Context;
import android.text.TextUtils;

import com.almefen.bluloc.sdk.model.AbstractDataModel;
import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.bluloc.sdk.model.intern.FEDeviceUser;
import com.almefen.bluloc.sdk.services.data.CachedModelPreferenceManager;
import com.almefen.matooi.client.service.AbstractService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local store of the SDK: global key/value preferences, and the downloaded models of the current
 * sphere and app key, keyed "<modelName>/<id>". Listeners hear when the models changed.
 */
public class DataService extends AbstractService {
    public static final String NAME = DataService.class.getSimpleName();

    private static final String PREFS_TABLE_NAME = "Preferences";

    private CachedModelPreferenceManager preferenceManager;
    /**
     * A plain list: a listener added twice is called twice.
     */
    private List<IOnModelChangedListener> listeners = new ArrayList<>();

    public interface IOnModelChangedListener {
        void onModelChanged();
    }

    public DataService(Context context) {
        super(NAME, null);
        preferenceManager = new CachedModelPreferenceManager(context);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public void addOnModelChangedListener(IOnModelChangedListener listener) {
        listeners.add(listener);
    }

    public void notifyOnModelChanged() {
        // Loops over a copy, so a listener that adds another listener during the callback does not
        // disturb the loop.
        for (IOnModelChangedListener listener : new ArrayList<>(listeners)) {
            listener.onModelChanged();
        }
    }

    public <T extends Serializable> T loadPreference(String key, T defaultValue) {
        // The service NAME and the fixed Preferences table keep every preference in one place,
        // apart from the per-sphere models.
        return preferenceManager.getDeserializedPreference(NAME, PREFS_TABLE_NAME, key, defaultValue);
    }

    public void savePreference(String key, Serializable value) {
        preferenceManager.putPreference(NAME, PREFS_TABLE_NAME, key, value);
    }

    /**
     * Empty while sphere name or app key is unset.
     */
    public <T extends AbstractDataModel> Map<String, T> loadModels(Class<T> modelClass) {
        String sphereName = ServiceHelper.getConnectionService().getSphereName();
        String appKey = ServiceHelper.getConnectionService().getAppKey();
        // Before setup a new empty map comes back, so callers can iterate it without a null check.
        if (TextUtils.isEmpty(sphereName) || TextUtils.isEmpty(appKey)) {
            return new HashMap<>();
        }
        return preferenceManager.loadModels(sphereName, appKey, modelClass);
    }

    public void updateModel(AbstractDataModel model) {
        if (model != null) {
            // A null model is ignored; any other is filed under the current sphere name and app
            // key.
            preferenceManager.saveModel(ServiceHelper.getConnectionService().getSphereName(), ServiceHelper.getConnectionService().getAppKey(), model);
        }
    }

    /**
     * Saves active models and deletes the others, since an incremental load also returns items
     * deleted or deactivated on the server.
     */
    public <T extends AbstractDataModel> void updateModels(Collection<T> models) {
        for (T model : models) {
            // Any item state other than ACTIVE removes the stored copy, so a deactivated item
            // leaves the local store.
            if (model.getItemState() == AbstractDataModel.ItemStatus.ACTIVE.getValue()) {
                updateModel(model);
            } else {
                preferenceManager.deleteModel(ServiceHelper.getConnectionService().getSphereName(), ServiceHelper.getConnectionService().getAppKey(), model);
            }
        }
    }

    public FEDeviceUser loadUser() {
        // Returns the first user the map yields; if several are stored, which one comes first
        // depends on the map's order.
        for (FEDeviceUser user : loadModels(FEDeviceUser.class).values()) {
            return user;
        }
        return null;
    }

    public FEBluloc loadBluloc(FEFingerprint fingerprint) {
        return loadBluloc(fingerprint.getUuid(), fingerprint.getMajor(), fingerprint.getMinor());
    }

    public FEBluloc loadBluloc(String uuid, long major, long minor) {
        for (FEBluloc bluloc : loadModels(FEBluloc.class).values()) {
            // The uuid is compared ignoring case, so "abc" matches a stored "ABC"; major and minor
            // must match exactly, and a null uuid argument throws NullPointerException.
            if (uuid.equalsIgnoreCase(bluloc.getUuid()) && major == bluloc.getMajor() && minor == bluloc.getMinor()) {
                return bluloc;
            }
        }
        // Null when no stored beacon matches, which is always the case before setup, since
        // loadModels is then empty.
        return null;
    }
}
