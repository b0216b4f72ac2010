package com.application.viprewards.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.HttpUploader;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

import java.util.Arrays;

/**
 * Parse push setup, channel subscription and upload of the device token to the app server.
 */
public class ParseUtil {

    private static String TAG = ParseUtil.class.getSimpleName();

    public static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    /**
     * Notification id for Android system model
     */
    public static final int NOTIFICATION_ID = 100;

    /**
     * Shows a note to the developers and closes the screen when the Parse
     * credentials are not set.
     *
     * @param context existing Context of current screen
     */
    public static void verifyParseConfiguration(Context context) {
        // The cast only runs when a value is empty. In that case the context must be an Activity,
        // or a ClassCastException follows.
        if ((TextUtils.isEmpty(PARSE_APPLICATION_ID) || TextUtils.isEmpty(PARSE_CLIENT_KEY))) {
            Toast.makeText(context, "Please configure your Parse Application ID and Client Key in AppConfig.java", Toast.LENGTH_LONG).show();
            ((Activity) context).finish();
        }
    }

    /**
     * Tracks the app opening, subscribes the current installation to the
     * user's channels and sends the device token to the server.
     *
     * @param intent Intent the app was opened with
     */
    public static void informParse(Intent intent, final Context context) {
        try {
            // Call the Parse Push Service to let them know the user has
            // opened the app
            ParseAnalytics.trackAppOpenedInBackground(intent);

            ApplicationContext applicationContext = ApplicationContext.getInstance();

            ParseInstallation installation = ParseInstallation
                    .getCurrentInstallation();
            // addAllUnique skips channels that are already present, so calling this on every app
            // open does not duplicate them.
            installation.addAllUnique("channels",
                    Arrays.asList(applicationContext.getUserName(),
                            applicationContext.getSubGroup(),
                            applicationContext.getSystemGroup()
                    ));
            // The token is sent from this callback, so it goes out only after the installation
            // save has completed.
            installation.saveInBackground(new SaveCallback() {

                @Override
                public void done(ParseException e) {
                    Log.e(TAG, "Successfully subscribed to Parse!");
                    String deviceToken = (String) ParseInstallation.getCurrentInstallation().get("deviceToken");

                    sendToServer(deviceToken,context);
                }

            });
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * The token is sent with P4 set to the user name and P5 set to the API key.
     */
    private  static void sendToServer(String deviceToken,Context contextActivity) {


        ApplicationContext context = ApplicationContext.getInstance();

        String url = Utils.getUrlFor("parser_token.asp") +
                Utils.getURLParamAfterEncoding("token", deviceToken) +
                Utils.getURLParamAfterEncoding("P4", context.getUserName()) + Utils.getURLParamAfterEncoding("P5", context.getApiKey());
        HttpUploader httpUploader = new HttpUploader(contextActivity);
        // This runs in the save callback on the UI thread, so the upload is not waited for. The
        // response is not used.
        httpUploader.execute(url);


    }

    /**
     * This is the helper method which registers the current device to the Parse
     * Cloud
     *
     * @param context
     */
    public static void registerParse(Context context) {
        try {

            // This must run before any ParseInstallation call, including the ones in informParse.
            Parse.initialize(context, PARSE_APPLICATION_ID,
                    PARSE_CLIENT_KEY);
            ParseInstallation.getCurrentInstallation().saveInBackground();
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage());
        }
    }

}
