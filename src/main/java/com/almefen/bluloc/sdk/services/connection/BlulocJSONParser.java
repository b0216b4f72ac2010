/*
 * Converts between the server's JSON, where each model sits inside an object keyed by its type
 * name, and Gson-built model objects. On reading, parseList walks the "generics.elements" array
 * and hands each entry to parseModel. parseModel uses moveTheTypeInsideObject to turn the wrapping
 * key into an "objectType" property, looks that name up in the map built by the constructor, and
 * lets the shared Gson build the class. On writing, toBlulocJson does the reverse and wraps a
 * model's tree under its model name. correctDateString rewrites Gson's date text into a UTC
 * ISO-8601 string.
 */
package com.almefen.bluloc.sdk.services.connection;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.almefen.bluloc.sdk.model.AbstractDataModel;
import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.model.FECustomAnalyticsType;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.model.intern.FECoordinate;
import com.almefen.bluloc.sdk.model.intern.FEDeviceUser;
import com.almefen.bluloc.sdk.model.intern.FEMatooiError;
import com.almefen.bluloc.sdk.model.intern.FENavigation;
import com.almefen.bluloc.sdk.model.intern.FERegion;
import com.almefen.bluloc.sdk.model.intern.FEWall;
import com.almefen.bluloc.sdk.model.intern.FEWaypoint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class BlulocJSONParser {

    /**
     * Tag for the debug logs written by correctDateString.
     */
    private static final String TAG = "DATE2";

    private Gson gson;
    /**
     * Maps the type name that wraps each JSON model to the class Gson should build; a name missing
     * here makes parseModel return null.
     */
    private Map<String, Class<?>> classNameClassMap;

    public BlulocJSONParser(Gson gson) {
        this.gson = gson;

        classNameClassMap = new HashMap<>();
        classNameClassMap.put("error", FEMatooiError.class);
        classNameClassMap.put("bl_bluloc_bluloc", FEBluloc.class);
        classNameClassMap.put("bl_bluloc_client_action", FEDeviceAction.class);
        classNameClassMap.put("bl_bluloc_device_user", FEDeviceUser.class);
        classNameClassMap.put("bl_coordinate", FECoordinate.class);
        classNameClassMap.put("bl_navigation", FENavigation.class);
        classNameClassMap.put("bl_bluloc_region", FERegion.class);
        classNameClassMap.put("bl_bluloc_wall", FEWall.class);
        classNameClassMap.put("bl_bluloc_waypoint", FEWaypoint.class);
        classNameClassMap.put("bl_custom_event_type", FECustomAnalyticsType.class);
    }

    public <T> List<T> parseList(JsonElement source) {

        List<T> result = new ArrayList<>();

        // Expects {"generics": {"elements": [{typeName: {...}}, ...]}}; if a level is missing or
        // has another JSON type, these calls throw instead of returning an empty list.
        JsonArray jsonArray = source.getAsJsonObject().getAsJsonObject("generics").getAsJsonArray("elements");

        for (int i = 0; i < jsonArray.size(); i++) {

            // Entries whose type name is not in the map come back null and are skipped, so the
            // list can be shorter than the array.
            T model = parseModel(jsonArray.get(i));
            if (model != null) {
                result.add(model);
            }
        }

        return result;
    }

    public <T> T parseModel(JsonElement source) {

        JsonObject element = (JsonObject) moveTheTypeInsideObject(source);
        String className = element.getAsJsonPrimitive("objectType").getAsString();
        // The cast is unchecked, so a caller's T that differs from the mapped class fails only
        // when the caller uses the result, as a ClassCastException.
        Class<T> clazz = (Class<T>) classNameClassMap.get(className);
        if(clazz != null) {
            return gson.fromJson(element, clazz);
        }
        return null;
    }

    /**
     * Turns {"bl_coordinate": {...}} into the inner object with "objectType": "bl_coordinate"
     * added. Only the first entry is read, the inner object is changed in place, the value must
     * itself be a JSON object, and an empty wrapper gives null.
     */
    public static JsonElement moveTheTypeInsideObject(JsonElement jsonElement) {
        Set<Map.Entry<String, JsonElement>> entrySet = jsonElement.getAsJsonObject().entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            String key = entry.getKey();
            JsonElement jsonObjectWithoutObjectType = entry.getValue();
            jsonObjectWithoutObjectType.getAsJsonObject().addProperty("objectType", key);
            return jsonObjectWithoutObjectType;
        }
        return null;
    }

    /**
     * Builds {modelName: fields}, the body shape that MatooiApi's post and put calls send.
     */
    public JsonElement toBlulocJson(AbstractDataModel model){
        JsonObject result = new JsonObject();
        result.add(model.getModelName(),toJson(model));
        return result;
    }

    public JsonObject toJson(Serializable model) {
        // The cast holds only when the value serializes to a JSON object; a value that Gson writes
        // as a primitive or array throws ClassCastException.
        return (JsonObject) gson.toJsonTree(model);
    }

    /**
     * Tries Gson's 12-hour form with an AM/PM marker first and falls back to a 24-hour form
     * without it. Only the fallback's ParseException reaches the caller; the first failure is just
     * printed.
     */
    public String correctDateString (String dateString) throws ParseException {
        Date date = null;
        try {
            Log.d(TAG, "soruce date string: " + dateString);
            // A new formatter is made on each call, so concurrent callers share no
            // SimpleDateFormat state.
            date = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa", Locale.ENGLISH).parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(date == null) {
            try {
                date = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH).parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                throw e;
            }
        }
        Log.d(TAG, "output date: " + date);
        // The source string is local time; the 'Z' of the result says UTC
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        // Without this line the output would use the device's zone while still ending in 'Z'.
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utcFormat.format(date);
    }
}
