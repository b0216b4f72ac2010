/*
 * Adapts the older start/stop and broadcast-receiver API onto one shared BlulocApi held in static
 * fields. startBlulocBackgroundService sends an "enable" intent, and onStartCommand reads its
 * extras. On the first start it creates the BlulocApi and attaches every cached receiver wrapper
 * plus this service as gateway listeners; on later starts it reapplies the sphere name and app key
 * and restarts scanning. Setters called before the BlulocApi exists park their values in static
 * fields, which onStatusGained replays once API_READY arrives. registerBroadcastReceiver wraps
 * each legacy receiver in a gateway listener that turns messages and status changes into the
 * receiver's callbacks.
 */
package com.almefen.bluloc.sdk.services.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.almefen.bluloc.sdk.BlulocApi;
import com.almefen.bluloc.sdk.ble.intern.BleError;
import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.Message;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.BlDeviceAction;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.model.FEScanResult;
import com.almefen.bluloc.sdk.receiver.broadcast.AbstractBlulocReceiver;
import com.almefen.bluloc.sdk.receiver.broadcast.IBlulocBroadcastReceiver;
import com.almefen.bluloc.sdk.services.SetupError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Background services handling all the scanning and sending of data.
 *
 * @see IBlulocBroadcastReceiver
 * @deprecated Use BlulocApi class instead of BlulocBackgroundService
 */
@Deprecated
public class BlulocBackgroundService extends Service implements Gateway.IGatewayListener {

    /**
     * Shared by all static methods and the service instance. It stays null until the first
     * "enable" start command, and most static calls test it to choose between forwarding a value
     * and caching it.
     */
    private static BlulocApi blulocApi;
    /**
     * The last service instance that ran onStartCommand. It is handed to every legacy receiver's
     * onReceive and is null before any start command.
     */
    private static Context context;



    private static final String KEY_SPHERENAME = "spherename";
    private static final String KEY_APPKEY = "appkey";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUBTITLE = "subtitle";
    private static final String KEY_ICON = "icon";

    /**
     * Only TYPE_START is checked in onStartCommand, so an intent with any other action is ignored
     * there.
     */
    private static final String TYPE_START = "enable";
    private static final String TYPE_STOP = "disable";
    /**
     * Credentials from the latest start intent, kept so they can still be applied when
     * BackgroundServiceStarted is reported later.
     */
    private static String spherename;
    private static String appkey;
    /**
     * Set by a start intent and cleared by stopBlulocBackgroundService or once the credentials are
     * applied, so BackgroundServiceStarted applies them at most once per start.
     */
    private static boolean shouldStart = false;


    /**
     * Keeps each legacy receiver's wrapper so that a BlulocApi created later can register it and
     * unregisterBroadcastReceiver can find it again. Registering the same receiver again replaces
     * its stored wrapper.
     */
    private static Map<IBlulocBroadcastReceiver, Gateway.IGatewayListener> listenerMap = new HashMap<>();
    /**
     * Cached settings, used only while blulocApi is null. They start at Java defaults (false, 0.0,
     * 0) and are replayed by onStatusGained on API_READY, defaults included.
     */
    private static boolean pathSnappingEnabled;
    private static boolean motionDetectionEnabled;
    private static double motionDetectionThreshold;
    private static boolean limitToDistanceEnabled;
    private static double limitToDistanceThreshold;
    private static long scanningPeriod;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        context = this;
        // The base class result is returned unchanged, so the restart behaviour is whatever
        // Service's default gives.
        int result = super.onStartCommand(intent, flags, startId);

        // A null intent, as delivered when the system restarts the service, skips all handling.
        if (intent != null) {
            String intentType = intent.getAction();

            if (intentType != null && intentType.equals(TYPE_START)) {

                spherename = intent.getStringExtra(KEY_SPHERENAME);
                appkey = intent.getStringExtra(KEY_APPKEY);
                String title = intent.getStringExtra(KEY_TITLE);
                String subtitle = intent.getStringExtra(KEY_SUBTITLE);
                // A missing icon extra falls back to 0.
                int icon = intent.getIntExtra(KEY_ICON, 0);

                // Marks the credentials as pending, so onStatusGained applies them when the
                // BlulocApi reports BackgroundServiceStarted.
                shouldStart = true;

                // First start: the BlulocApi is built here, then receivers registered before the
                // service started get their wrappers attached. This service is registered last,
                // and its onStatusGained replays the cached settings.
                if(blulocApi == null) {
                    blulocApi = new BlulocApi(this, title, subtitle, icon, null);

                    for(Gateway.IGatewayListener listener : listenerMap.values()) {
                        blulocApi.registerGatewayListener(listener);
                    }

                    blulocApi.registerGatewayListener(this);
                } else {
                    // On later starts the credentials go straight in and scanning restarts.
                    // shouldStart stays true here until a later BackgroundServiceStarted or a stop
                    // clears it.
                    blulocApi.setSphereNameAppKeyAndUserToken(spherename, appkey, null);
                    blulocApi.startScan();
                }
            }
        }
        return result;
    }

    @Deprecated
    public static Intent startBlulocBackgroundService(Context context, String spherename, String appkey, String title, String subtitle, int icon) {
        // The action is the TYPE_START marker that onStartCommand checks, and the explicit class
        // set below routes the intent to this service.
        Intent intent = new Intent(TYPE_START);
        intent.putExtra(KEY_SPHERENAME, spherename);
        intent.putExtra(KEY_APPKEY, appkey);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_SUBTITLE, subtitle);
        intent.putExtra(KEY_ICON, icon);

        intent.setClass(context, BlulocBackgroundService.class);
        context.startService(intent);

        return intent;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null; // It's not binding. Return null.
    }

    /**
     * Needs blulocApi to exist, that is, a start intent must have been handled first.
     */
    public static void confirmAction(Context applicationContext, BlDeviceAction deviceAction) {
        blulocApi.confirmAction(deviceAction);
    }

    @Deprecated
    public static void updateDataIfServiceIsRunning(Context context) {
        // Does nothing when no start command has created the BlulocApi yet.
        if(blulocApi != null) {
            blulocApi.updateData();
        }
    }

    @Deprecated
    public static void stopBlulocBackgroundService(Context applicationContext, Intent scanningServiceIntent) {
        // Stops scanning only; the Android service itself is not stopped here. Clearing
        // shouldStart keeps a later BackgroundServiceStarted from applying the stored credentials.
        shouldStart = false;
        if(blulocApi != null) {
            blulocApi.stopScan();
        }
    }

    @Deprecated
    public static void registerBroadcastReceiver(Context applicationContext,
                                                 final AbstractBlulocReceiver broadcastReceiver) {
        // Translates gateway callbacks for one receiver: INFO and ERROR messages go to handleInfo
        // and handleFailure, and other message types are dropped.
        Gateway.IGatewayListener listener = new Gateway.IGatewayListener() {
            @Override
            public void onMessage(BlulocApi blulocApi, Message message, boolean isNew) {
                switch(message.getMessageType()) {
                    case INFO:
                        handleInfo(message, broadcastReceiver);
                        break;
                    case ERROR:
                        handleFailure(message, broadcastReceiver);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStatusGained(BlulocApi blulocApi, SdkStatus sdkStatus, boolean isNew) {
                handleStatusGained(blulocApi, sdkStatus, broadcastReceiver);
            }

            @Override
            public void onStatusRevoked(BlulocApi blulocApi, SdkStatus sdkStatus, boolean isNew) {
                handleStatusRevoked(blulocApi, sdkStatus, broadcastReceiver);
            }
        };

        // Stored before the null check, so a receiver registered before the first start is
        // attached when onStartCommand creates the BlulocApi.
        listenerMap.put(broadcastReceiver, listener);

        if(blulocApi != null) {
            blulocApi.registerGatewayListener(listener);
        }
    }

    @Deprecated
    public static void unregisterBroadcastReceiver(Context applicationContext,
                                                   IBlulocBroadcastReceiver broadcastReceiver) {
        // The wrapper is dropped from the map too, so a first start can't attach it any more.
        Gateway.IGatewayListener listener = listenerMap.remove(broadcastReceiver);
        if(blulocApi != null) {
            blulocApi.unregisterGatewayListener(listener);
        }
    }

    /**
     * Each setter like this one forwards to the live BlulocApi when there is one and otherwise
     * caches the value for replay on API_READY. A value set while the API exists does not update
     * the cached field.
     */
    @Deprecated
    public static void setPathSnappingEnabled(Boolean enabled) {
        if(blulocApi != null) {
            blulocApi.setPathSnappingEnabled(enabled);
        } else {
            pathSnappingEnabled = enabled;
        }
    }

    @Deprecated
    public static void setMotionDetectionEnabled(Boolean enabled) {
        if(blulocApi != null) {
            blulocApi.setMotionDetectionEnabled(enabled);
        } else {
            motionDetectionEnabled = enabled;
        }
    }

    @Deprecated
    public static void setMotionThreshold(double threshold) {
        if(blulocApi != null) {
            blulocApi.setMotionDetectionThreshold(threshold);
        } else {
            motionDetectionThreshold = threshold;
        }
    }

    @Deprecated
    public static void setLimitToDistanceEnabled(Boolean enabled) {
        if(blulocApi != null) {
            blulocApi.setLimitToDistanceEnabled(enabled);
        } else {
            limitToDistanceEnabled = enabled;
        }
    }

    @Deprecated
    public static void setLimitToDistanceThreshold(double threshold) {
        if(blulocApi != null) {
            blulocApi.setLimitToDistanceThreshold(threshold);
        } else {
            limitToDistanceThreshold = threshold;
        }
    }

    @Deprecated
    public static Long getScanningPeriod() {
        // Reports the live value once the BlulocApi exists, otherwise the cached one, which is 0
        // if it was never set.
        return blulocApi != null ? blulocApi.getScanningPeriod() : scanningPeriod;
    }

    @Deprecated
    public static void setScanningPeriod(long period) {
        if(blulocApi != null) {
            blulocApi.setScanningPeriod(period);
        } else {
            scanningPeriod = period;
        }
    }

    /**
     * Each handler first calls onReceive with the stored service context and a null intent. Codes
     * outside the five below are ignored, and each payload cast expects the data that matches its
     * code: a list of actions, an FELocation or an FEScanResult.
     */
    private static void handleInfo(Message message, AbstractBlulocReceiver broadcastReceiver) {
        broadcastReceiver.onReceive(context, null);
        ResponseCode code = message.getCode();
        Serializable payload = message.getData();

        switch(code) {
            case INFO_ACTIONS_RECEIVED:
                broadcastReceiver.actionReceived(LegacyTranslator.transform((List)payload));
                break;
            case INFO_DOWNLOAD_SUCCESSFULL:
                broadcastReceiver.updateSucceeded();
                break;
            case INFO_LOCATION_UPDATE:
                broadcastReceiver.locationReceived(LegacyTranslator.transform((FELocation)payload));
                break;
            case INFO_NEW_OVERALL_STATUS:
                broadcastReceiver.overallScanResultReceived(LegacyTranslator.transform((FEScanResult)payload));
                break;
            case INFO_WAS_ALREADY_SCANNING:
                broadcastReceiver.serviceAlreadyRunning();
                break;
        }
    }

    /**
     * FAILURE_BLE and the setup failures (configuration, login, registration) also report
     * serviceStopped, while download failures and a missing location do not. A missing location is
     * passed on as locationReceived(null).
     */
    private static void handleFailure(Message message, AbstractBlulocReceiver broadcastReceiver) {
        broadcastReceiver.onReceive(context, null);
        ResponseCode code = message.getCode();

        if(code == ResponseCode.FAILURE_BLE) {
            broadcastReceiver.onBleInitializationFailed(new BleError(message.getMessage()));
            broadcastReceiver.serviceStopped();
        } else if(code == ResponseCode.FAILURE_DOWNLOAD) {
            broadcastReceiver.updateFailed();
        } else if(code == ResponseCode.FAILURE_NO_LOCATION_FOUND) {
            broadcastReceiver.locationReceived(null);
        } else if(code == ResponseCode.FAILURE_CONFIGURATION ||
                code == ResponseCode.FAILURE_LOGIN ||
                code == ResponseCode.FAILURE_REGSITRATION) {

            broadcastReceiver.setupFailed(new SetupError(message.getMessage()));
            broadcastReceiver.serviceStopped();
        } else {

            // Any other code is wrapped in an intent with action "Failure" carrying the Message
            // under the "message" extra. It is logged at error level and ends with serviceStopped.
            Intent intent = new Intent("Failure");
            intent.putExtra("message", message);
            Log.e("test", message.getMessage());

            broadcastReceiver.unknownMessage(intent);
            broadcastReceiver.serviceStopped();
        }
    }

    /**
     * Only the Scanning status maps to a legacy callback: gaining it means setup succeeded, and in
     * handleStatusRevoked losing it means the service stopped.
     */
    private static void handleStatusGained(BlulocApi blulocApi, SdkStatus sdkStatus, AbstractBlulocReceiver broadcastReceiver) {
        broadcastReceiver.onReceive(context, null);

        if(sdkStatus == SdkStatus.Scanning) {
            broadcastReceiver.setupSucceeded();
        }
    }

    private static void handleStatusRevoked(BlulocApi blulocApi, SdkStatus sdkStatus, AbstractBlulocReceiver broadcastReceiver) {
        broadcastReceiver.onReceive(context, null);

        if(sdkStatus == SdkStatus.Scanning) {
            broadcastReceiver.serviceStopped();
        }
    }

    /**
     * This service acts only on status changes; legacy receivers get messages through their own
     * wrappers.
     */
    @Override
    public void onMessage(BlulocApi blulocApi, Message message, boolean isNew) {}

    @Override
    public void onStatusGained(BlulocApi blulocApi, SdkStatus sdkStatus, boolean isNew) {
        // By now the static blulocApi is set, so each static setter forwards its cached value
        // instead of caching it again. For example, setScanningPeriod(5000) called before the
        // start leaves 5000 in scanningPeriod, and that value is passed on here before startScan.
        // Inside this method the parameter shadows the static field, but the setters use the
        // static field.
        if(sdkStatus == SdkStatus.API_READY) {
            setScanningPeriod(scanningPeriod);
            setLimitToDistanceThreshold(limitToDistanceThreshold);
            setLimitToDistanceEnabled(limitToDistanceEnabled);
            setMotionDetectionEnabled(motionDetectionEnabled);
            setPathSnappingEnabled(pathSnappingEnabled);
            setMotionThreshold(motionDetectionThreshold);
            blulocApi.startScan();
        }

        // Applies the credentials from the first start intent once the background service reports
        // itself started, then clears the flag so this happens only once.
        if(sdkStatus == SdkStatus.BackgroundServiceStarted && shouldStart) {
            blulocApi.setSphereNameAppKeyAndUserToken(spherename, appkey, null);
            shouldStart = false;
        }
    }

    @Override
    public void onStatusRevoked(BlulocApi blulocApi, SdkStatus sdkStatus, boolean isNew) {}
}
