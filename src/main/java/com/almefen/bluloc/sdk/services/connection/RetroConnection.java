/*
 * Synchronous client for the server's model and analytics REST API. The constructor builds one
 * Gson with a fixed date format and shares it between BlulocJSONParser and Retrofit's converter.
 * It also installs an OkHttp interceptor through which addHeaders adds auth and API-key headers to
 * each request. Each public call reads the current sphere name from ServiceHelper and runs its
 * MatooiApi call with execute() on the calling thread, so it blocks and must not run on the
 * Android main thread. JSON goes through the parser, and server error bodies become FEMatooiError
 * through transformError. Events are queued by logEvent and sent as one batch by flushEvents.
 */
package com.almefen.bluloc.sdk.services.connection;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.almefen.bluloc.sdk.BaseSettings;
import com.almefen.bluloc.sdk.model.AbstractDataModel;
import com.almefen.bluloc.sdk.model.intern.FEDeviceUser;
import com.almefen.bluloc.sdk.model.intern.FEMatooiError;
import com.almefen.bluloc.sdk.model.intern.analytics.AnalyticsEvent;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.utils.CommonUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class RetroConnection {
    /**
     * Created by Retrofit in the constructor; every server call in this class goes through it.
     */
    private final MatooiApi matooiApi;

    // The analytics timestamps are parsed back in this form by BlulocJSONParser.correctDateString.
    private GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss aaa");
    private BlulocJSONParser blulocJsonParser;

    /**
     * A HashSet, so an event equal by equals and hashCode to one already queued is not added a
     * second time.
     */
    private Set<AnalyticsEvent> eventQueue;

    public RetroConnection() {
        Gson gson = gsonBuilder.create();
        blulocJsonParser = new BlulocJSONParser(gson);
        eventQueue = new HashSet<>();

        OkHttpClient client = new OkHttpClient();
        // Connect and read each time out after 60 seconds.
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);

        // Headers are built for each request, so new credentials take effect on the next call
        // without building a new client.
        client.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = addHeaders(chain.request().newBuilder()).build();
                return chain.proceed(request);
            }
        });

        // The base URL is fixed here from the server known at construction; a later change of
        // server needs a new RetroConnection.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(generateEndPoint())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        matooiApi = retrofit.create(MatooiApi.class);
    }

    /**
     * The model name comes from the class's static MODEL_NAME field, and the query string goes out
     * as the "query" parameter.
     */
    public <T extends AbstractDataModel> List<T> getModels(Class<T> clazz, String query) throws IOException {

        String spherename = ServiceHelper.getConnectionService().getSphereName();
        String modelName = getModelName(clazz);
        retrofit.Response<JsonElement> response = null;
        try {
            response = matooiApi.getModels(spherename, modelName, query).execute();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return blulocJsonParser.parseList(response.body());
    }

    /**
     * A successful post returns no model body; the URL of the new resource is taken from the
     * Location header and stored as the model's href. The same instance is then returned. An error
     * body is thrown as FEMatooiError.
     */
    public <T extends AbstractDataModel> T postModel(T
                                                             model) throws FEMatooiError, IOException {
        String spherename = ServiceHelper.getConnectionService().getSphereName();
        String modelName = model.getModelName();
        try {
            retrofit.Response<ResponseBody> response = matooiApi.postModel(spherename, modelName,
                    blulocJsonParser.toBlulocJson(model)).execute();
            if (response.errorBody() != null) {
                throw transformError(response.errorBody());
            }
            model.setHref(response.headers().get("Location"));
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return model;
    }

    /**
     * Any exception is printed and swallowed, and the response is not examined, so the caller gets
     * no sign of whether the update took place.
     */
    public void updateModel(AbstractDataModel model) {
        String spherename = ServiceHelper.getConnectionService().getSphereName();
        String modelName = model.getModelName();
        long modelId = model.getId();
        try {
            matooiApi.updateModel(spherename, modelName, modelId, blulocJsonParser.toBlulocJson(model)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the "/me" endpoint for the device user that the current request credentials belong to.
     */
    public FEDeviceUser login() throws FEMatooiError, IOException {
        String spherename = ServiceHelper.getConnectionService().getSphereName();
        String modelName = getModelName(FEDeviceUser.class);
        retrofit.Response<JsonElement> response = null;
        try {
            response = matooiApi.login(spherename, modelName).execute();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        if (response.errorBody() != null) {
            throw transformError(response.errorBody());
        }

        return blulocJsonParser.parseModel(response.body());
    }


    public void logEvent(AnalyticsEvent analyticsEvent) {
        eventQueue.add(analyticsEvent);
    }

    /**
     * Copies the queue and clears it under the set's lock before sending, so events logged during
     * a send wait for the next flush. Returns true when the queue was empty or the call completed.
     */
    public boolean flushEvents() throws ParseException, IOException {
        boolean success = true;
        if (!eventQueue.isEmpty()) {
            ArrayList<AnalyticsEvent> localCopy;
            synchronized (eventQueue) {
                localCopy = new ArrayList<>(eventQueue);
                eventQueue.clear();
            }

            JsonArray analyticsEvents = new JsonArray();
            for (AnalyticsEvent analyticsEvent : localCopy) {
                JsonObject jsonObject = blulocJsonParser.toJson(analyticsEvent);
                // Gson wrote the timestamp in the 12-hour format set on gsonBuilder; it is
                // replaced by the UTC string from correctDateString before sending.
                jsonObject.addProperty("timestamp", blulocJsonParser.correctDateString(jsonObject.getAsJsonPrimitive("timestamp").getAsString()));
                analyticsEvents.add(jsonObject);
            }

            String spherename = ServiceHelper.getConnectionService().getSphereName();
            Log.d("Analytics", analyticsEvents.toString());
            try {
                matooiApi.flushAnalyticEvents(spherename, analyticsEvents).execute();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                // The sending task fails, so the event is tried again and not reported as sent
                throw e;
            }
        }
        return success;
    }

    /**
     * Returns null only for a null body; otherwise it always returns an error, either parsed from
     * the JSON or holding the raw body text as its message.
     */
    public FEMatooiError transformError(ResponseBody errorBody) {

        FEMatooiError result = null;
        if (errorBody != null) {

            //get the error json as string from it
            String matooiErrorJsonString = null;
            try {
                // An OkHttp body can be read only once, so the text is kept in a local variable
                // for both the parse and the fallback.
                matooiErrorJsonString = errorBody.string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // extract the error if exists, create internal if not exists (also for a body that is
            // no JSON error, such as plain text, or could not be read)
            try {
                JsonObject matooiErrorJsonObject = (JsonObject) new JsonParser().parse(matooiErrorJsonString);
                // Only {"error": {...}} maps to FEMatooiError. Another mapped key makes the
                // implicit cast fail, and an unknown key gives null; both cases end in the
                // fallback below.
                result = blulocJsonParser.parseModel(matooiErrorJsonObject);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (result == null) {
                result = new FEMatooiError();
                result.setMessage(matooiErrorJsonString);
            }
        }
        return result;
    }

    /**
     * With a stored token, the Basic credential is the token with a fixed domain suffix, then the
     * sphere name and then the corrected password, joined by colons and Base64-encoded without
     * line breaks. Without a token, only the API key and Accept headers are sent.
     */
    private Request.Builder addHeaders(Request.Builder requestBuilder) {

        String[] credentials = ServiceHelper.getConnectionService().loadUserTokenAndPassword();
        if (!TextUtils.isEmpty(credentials[0])) {
            String credential = credentials[0] + "@devices.example:" + ServiceHelper.getConnectionService().getSphereName() + ":" + CommonUtils.correctPassword(credentials[1]);
            String encodedAuth = new String(Base64.encode(credential.getBytes(), Base64.NO_WRAP));
            requestBuilder.addHeader("Authorization", "Basic " + encodedAuth);
        }

        requestBuilder.addHeader("X-matooi-apikey", ServiceHelper.getConnectionService().getAppKey());
        requestBuilder.addHeader("Accept", "application/json, text/plain");
        return requestBuilder;
    }

    private String generateEndPoint() {
        String server = ServiceHelper.getConnectionService().getServer();
        return server + ":" + BaseSettings.getPort(server);
    }

    /**
     * getDeclaredField does not search superclasses, so each model class must declare its own
     * static MODEL_NAME. If the field is missing, null is returned and goes on as the path
     * segment.
     */
    private String getModelName(Class clazz) {
        String result = null;
        try {
            Field field = clazz.getDeclaredField("MODEL_NAME");
            field.setAccessible(true);
            result = (String) field.get(null);
            field.setAccessible(false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return result;
    }
}
