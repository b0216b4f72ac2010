/*
 * Maps data models onto preference tables. A sphere name and app key, joined as plain strings,
 * form the database name. The model's simple class name is the table, and the class-name-and-id
 * part of the href is the key. Serialization and storage are left to the inherited preference
 * methods.
 */
package com.almefen.bluloc.sdk.services.data;

import android.content.Context;
import android.util.Log;

import com.almefen.bluloc.sdk.model.AbstractDataModel;
import com.almefen.bluloc.sdk.utils.CommonUtils;

import java.util.Map;

/**
 * Class that handles all model specific database calls. Delegates the communication to the PreferenceManager
 */
public class ModelPreferenceManager extends PreferenceManager {

    private static final String TAG = ModelPreferenceManager.class.getSimpleName();

    public ModelPreferenceManager(Context context) {
        super(context);
    }

    public <T extends AbstractDataModel> T deleteModel(String spherename, String appkey, T model) {
        String modelKey = CommonUtils.getClassNameAndIdOfHref(model.getHref());

        // Returns the value that was stored under the key, or null when nothing readable was
        // there.
        return (T) deletePreference(generateDatabaseName(spherename, appkey), model.getClass().getSimpleName(), modelKey);
    }

    public <T extends AbstractDataModel> void saveModel(String spherename, String appkey, T model) {

        String modelKey = CommonUtils.getClassNameAndIdOfHref(model.getHref());
        // Saving under an existing key overwrites it.
        putPreference(generateDatabaseName(spherename, appkey), model.getClass().getSimpleName(), modelKey, model);

        Log.i(TAG, "Saved Model: " + model.getClass());
    }

    public <T extends AbstractDataModel> T loadModel(String spherename, String appkey, String href) {
        // Looks the entry up with the whole href as key, in the table named by the class name
        // taken from the href; null if absent.
        return getDeserializedPreference(generateDatabaseName(spherename, appkey), CommonUtils.getClassNameOfHref(href), href, null);
    }

    public <T extends AbstractDataModel> Map<String, T> loadModels(String spherename, String appkey, Class<T> modelClass) {
        // Returns every entry of the class's table, keyed by its stored key.
        return getAllDeserializedPreferences(generateDatabaseName(spherename, appkey), modelClass.getSimpleName());
    }

    private String generateDatabaseName(String spherename, String appkey) {
        return spherename + appkey;
    }
}
