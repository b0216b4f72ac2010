/*
 * Stores serializable objects as strings in Android SharedPreferences files, one per database and
 * table pair. Objects go through Java serialization, and the bytes are written as letters so they
 * fit a string preference. Reads reverse both steps and fall back to a caller default. Preference
 * handles and editors are cached by name and created lazily under the instance lock, so each file
 * is opened once per manager.
 */
package com.almefen.bluloc.sdk.services.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *
 * class to handles all preferences
 *
 */
public class PreferenceManager {

    private static final String TAG = PreferenceManager.class.getSimpleName();

    private ObjectSerializer objectSerializer;
    private Context context;
    /**
     * Handles keyed by the cleaned file name.
     */
    private Map<String, SharedPreferences> sharedPreferencesMap;
    private Map<String, SharedPreferences.Editor> editorMap;

    public PreferenceManager(Context context) {
        this.objectSerializer = new ObjectSerializer();
        this.context = context;
        this.sharedPreferencesMap = new HashMap<String, SharedPreferences>();
        this.editorMap = new HashMap<String, SharedPreferences.Editor>();
    }

    private synchronized SharedPreferences getPreferences(String database, String table) {
        // Slashes are replaced first, since the name becomes a preference file name.
        String databaseName = cleanSeperatorChar(database + table);
        if (!sharedPreferencesMap.containsKey(databaseName)) {
            sharedPreferencesMap.put(databaseName, context.getSharedPreferences(databaseName, Context.MODE_PRIVATE));
        }
        return sharedPreferencesMap.get(databaseName);
    }

    private synchronized SharedPreferences.Editor getEditor(String database, String table) {
        String databaseName = database + table;
        if (!editorMap.containsKey(databaseName)) {
            editorMap.put(databaseName, getPreferences(database, table).edit());
        }
        return editorMap.get(databaseName);
    }

    public final <T extends Serializable> T deletePreference(String database, String table, String key) {
        SharedPreferences.Editor editor = getEditor(database, table);

        // The stored value is read first, and the key is removed only when it deserializes to
        // non-null. A missing or unreadable entry leaves the file untouched and returns null.
        T result = getDeserializedPreference(database, table, key, null);
        if (result != null) {
            // commit writes synchronously and returns false on failure, which is only logged.
            if (!editor.remove(key).commit()) {
                Log.e(TAG, "Can not delete value " + result + " for key: " + key);
            } else {
                Log.i(TAG, "Deleted value " + result + " for key: " + key);
            }
        }
        return result;
    }

    public <T extends Serializable> Map<String, T> getAllDeserializedPreferences(String database, String table) {
        Map<String, T> result = new HashMap<String, T>();

        // Every key in the file is read; an entry that fails to deserialize is put into the result
        // as null.
        Set<String> keys = getPreferences(database, table).getAll().keySet();

        for (String key : keys) {
            result.put(key, getDeserializedPreference(database, table, key, null));
        }
        return result;
    }

    public final <T extends Serializable> T getDeserializedPreference(String database, String table, String key, T value) {

        SharedPreferences prefs = getPreferences(database, table);

        T result = null;
        try {
            // Raw values are cast to String, matching what putPreference writes. A missing key, an
            // empty string or a failed deserialization gives the caller's default.
            result = (T) objectSerializer.deserialize((String) prefs.getAll().get(key));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = value;
        }
        return result;
    }

    public final void putPreference(String database, String table, String key, Serializable value) {
        try {
            // Both calls get the same cached editor, so the put is flushed by the commit. A
            // serialization failure is only logged, and nothing is written.
            getEditor(database, table).putString(key, objectSerializer.serialize(value));
            getEditor(database, table).commit();
            Log.e(TAG, "Saved value for key: " + key);
        } catch (IOException e) {
            Log.e(TAG, "Can not save value for key: " + key);

        }
    }

    public String cleanSeperatorChar(String key) {
        // Each '/' becomes the char whose code is the directionality value that Character reports
        // for '/'.
        return key.replace('/', (char) Character.getDirectionality('/'));
    }

    class ObjectSerializer {

        public String serialize(Serializable obj) throws IOException {
            // null is stored as an empty string, which deserialize turns back into null, so
            // loading it yields the caller's default.
            if (obj == null) return "";
            try {
                ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
                ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
                objStream.writeObject(obj);
                objStream.close();
                return encodeBytes(serialObj.toByteArray());
            } catch (Exception e) {
                throw new IOException("Serialization error: " + e.getMessage(), e);
            }
        }

        public Object deserialize(String str) throws IOException {
            if (str == null || str.length() == 0) return null;
            try {
                ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str));
                ObjectInputStream objStream = new ObjectInputStream(serialObj);
                return objStream.readObject();
            } catch (Exception e) {
                throw new IOException("Deserialization error: " + e.getMessage(), e);
            }
        }

        // Internal utility methods

        private String encodeBytes(byte[] bytes) {
            StringBuffer strBuf = new StringBuffer();

            for (int i = 0; i < bytes.length; i++) {
                // Each byte becomes two letters from 'a' to 'p', high nibble first; masking with
                // 0xF drops sign extension. Example: 0x3C gives "dm", and -1 gives "pp".
                strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
                strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
            }
            return strBuf.toString();
        }

        private byte[] decodeBytes(String str) {
            byte[] bytes = null;
            if (str != null) {
                // Reverses encodeBytes two characters at a time. Example: "pp" gives 15 << 4 =
                // 240, stored as byte -16, plus 15 = -1.
                bytes = new byte[str.length() / 2];
                for (int i = 0; i < str.length(); i += 2) {
                    char c = str.charAt(i);
                    bytes[i / 2] = (byte) ((c - 'a') << 4);
                    c = str.charAt(i + 1);
                    bytes[i / 2] += (c - 'a');
                }
            }
            return bytes;
        }
    }
}
