/*
 * Builds analytics events from zone, battery, location, action and free-form input, and sends them
 * as SendAnalyticsTasks through a task queue capped at five. Each public entry point first checks
 * the logged-in dependency, then fills in an event and passes it to sendAnalyticsEvent, which
 * drops it while analytics is off. Tasks handed to the public execute are first stored under a
 * numeric store id in a preference table for the current sphere, app key and user. They are
 * removed when they succeed, when the server rejects them with 400, or after repeated failures. A
 * 30-second scheduler and each new LoggedIn status reload the stored events and resend them.
 */
package com.almefen.bluloc.sdk.services;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.almefen.bluloc.sdk.BaseSettings;
import com.almefen.bluloc.sdk.BlulocApi;
import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.Message;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.model.FECustomAnalyticsType;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.model.intern.FEDeviceUser;
import com.almefen.bluloc.sdk.model.intern.FEMatooiError;
import com.almefen.bluloc.sdk.model.intern.analytics.AnalyticsEvent;
import com.almefen.bluloc.sdk.model.intern.analytics.AnalyticsEventPlatform;
import com.almefen.bluloc.sdk.model.intern.analytics.FreeAnalyticsEvent;
import com.almefen.bluloc.sdk.services.core.CappingManager;
import com.almefen.bluloc.sdk.services.data.PreferenceManager;
import com.almefen.bluloc.sdk.services.tasks.SendAnalyticsTask;
import com.almefen.bluloc.sdk.utils.CommonUtils;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.queue.tasks.TaskCallback;
import com.almefen.matooi.client.service.TaskQueueService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AnalyticsService extends TaskQueueService implements Gateway.IGatewayListener {

    /**
     * Serves as the queue name and as the log tag.
     */
    public static final String NAME = AnalyticsService.class.getSimpleName();

    private static final String PREFS_TABLE_NAME = "Analytics";

    private static final String PREFS_ANALYTICS_ACTIVE = "PREFS_ANALYTICS_ENABLED";
    private static final String PREFS_MIN_ALPHA_BATTERY = "PREFS_ANALYTICS_MIN_ALPHA_BATTERY";
    private static final String PREFS_MIN_ALPHA_LOCATION = "PREFS_ANALYTICS_MIN_ALPHA_LOCATION";
    private static final String PREFS_SEND_BATTERY_STATES_ACTIVE = "PREFS_SEND_BATTERY_STATES_ENABLED";

    private static final boolean PREFS_ANALYTICS_ACTIVE_DEFAULT_VALUE = true;
    private static final boolean PREFS_ANALYTICS_SEND_BATTERY_STATUS_DEFAULT_VALUE = true;
    /**
     * An event is sent only when the battery charge moves by more than 2 or the location moves by
     * more than 2 in the units of CommonUtils.getDistance.
     */
    private static final int PREFS_MIN_ALHPA_BATTERY_DEFAULT_VALUE = 2;
    private static final double PREFS_MIN_ALHPA_LOCATION_DEFAULT_VALUE = 2;

    private static final String KEY_USER_FLOOR = "floor";

    /**
     * Volatile, because the scheduler thread reads it while init writes it on another thread.
     */
    private volatile Gateway gateway;

    /**
     * The highest store id given out or found in storage. saveEvent pre-increments it, so the
     * first id is 1, and loadAllStoredEvents raises it past the loaded ids so new ids do not clash
     * with stored ones.
     */
    private long highestStoreId = 0;

    /**
     * Periodically resends all stored analytics events (every 30 seconds).
     */
    private final ScheduledExecutorService statusScheduler = Executors.newScheduledThreadPool(1);

    /**
     * The last location that was sent, not the last one received. Distance checks compare against
     * it.
     */
    private FELocation oldLocation;
    /**
     * The last charge state sent for each fingerprint helper key.
     */
    private HashMap<String, Integer> oldBatteryStatuses = new HashMap<String, Integer>();
    /**
     * Hrefs of blulocs whose zone has been entered and not yet left. It blocks repeated enter
     * events and leave events that have no matching enter.
     */
    private Set<String> enteredZones = new HashSet<String>();

    private PreferenceManager preferenceManager;

    public AnalyticsService(Context context) {
        super(NAME, null);
        // Limits the inherited constrained task queue to five tasks.
        constrainedTaskQueue.setMaxQueueSize(5);

        preferenceManager = new PreferenceManager(context);

        // Stored events reload every 30 seconds on the scheduler thread, not the caller's, once init
        // has set the gateway; runs before that are skipped, since the services the reload uses
        // may not be registered yet.
        statusScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (gateway != null) {
                    loadAllStoredEvents();
                }
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    /**
     * Must be called before any event method, because checkLogin and the failure paths call
     * methods on the gateway.
     */
    public void init(Gateway gateway) {
        this.gateway = gateway;
        this.gateway.addListener(this);
    }

    /*
     * Begin anaytics settings
     */
    @Deprecated
    public boolean getIsAnalyticsActive() {
        return isAnalyticsEnabled();
    }

    public static boolean isAnalyticsEnabled() {
        // Read from the data service on every call, so a change applies to the next event. It
        // defaults to true when the flag was never saved.
        return ServiceHelper.getDataService().loadPreference(PREFS_ANALYTICS_ACTIVE, PREFS_ANALYTICS_ACTIVE_DEFAULT_VALUE);
    }

    public static boolean isSendBatteryStatusEnabled() {
        return ServiceHelper.getDataService().loadPreference(PREFS_SEND_BATTERY_STATES_ACTIVE, PREFS_ANALYTICS_SEND_BATTERY_STATUS_DEFAULT_VALUE);
    }

    @Deprecated
    public void switchOnAnalytics() {
        setAnalyticsEnabled(true);
    }

    @Deprecated
    public void switchOffAnalytics() {
        setAnalyticsEnabled(false);
    }

    public static void setAnalyticsEnabled(boolean enabled) {
        ServiceHelper.getDataService().savePreference(PREFS_ANALYTICS_ACTIVE, enabled);
    }

    public static void setSendBatteryStatesEnabled(boolean enabled) {
        ServiceHelper.getDataService().savePreference(PREFS_SEND_BATTERY_STATES_ACTIVE, enabled);
    }

    public static int getMinAlphaBattery() {
        return ServiceHelper.getDataService().loadPreference(PREFS_MIN_ALPHA_BATTERY, PREFS_MIN_ALHPA_BATTERY_DEFAULT_VALUE);
    }

    public static double getMinAlphaLocation() {
        return ServiceHelper.getDataService().loadPreference(PREFS_MIN_ALPHA_LOCATION, PREFS_MIN_ALHPA_LOCATION_DEFAULT_VALUE);
    }

    /*
     * End analytics settings
     */

    private void sendAnalyticsEvents(List<AnalyticsEvent> analyticsEvents) {
        // A null list is ignored.
        if (analyticsEvents != null) {
            for (AnalyticsEvent analyticsEvent : analyticsEvents) {
                sendAnalyticsEvent(analyticsEvent);
            }
        }
    }

    private void sendAnalyticsEvent(AnalyticsEvent analyticsEvent) {
        // A null event, or any event while analytics is disabled, is dropped without being stored.
        if (analyticsEvent != null && isAnalyticsEnabled()) {
            // Not stored first. Events reloaded from storage still carry their store id, so a
            // successful send removes them from storage.
            executeTask(new SendAnalyticsTask(gateway, analyticsEvent), false);
        }
    }

    @Override
    public void execute(AbstractTask task) {
        // Tasks coming in this way are stored before they are queued, so they are resent later if
        // they never succeed.
        executeTask(task, true);
    }

    private void executeTask(AbstractTask task, boolean persistTask) {
        // Every task reaching here must be a SendAnalyticsTask; any other type throws
        // ClassCastException at this cast.
        final SendAnalyticsTask analyticsTask = ((SendAnalyticsTask) task);
        final AnalyticsEvent event = analyticsTask.getAnalyticsEvent();

        if (persistTask) {
            saveEvent(event);
        }

        // The callback decides whether the stored copy is removed, retried or reported.
        analyticsTask.addCallback(new TaskCallback() {
            @Override
            public void onSucess(AbstractTask task, Object result) {
                deleteEvent(event);
            }

            @Override
            public void onFailure(AbstractTask task, Throwable e) {
                // A FEMatooiError is handled only by its code and never reaches the retry count.
                // Any other error is retried through super.execute, which skips executeTask, so no
                // second callback is attached and the event is not stored again.
                if (e instanceof FEMatooiError) {
                    FEMatooiError matooiError = ((FEMatooiError) e);
                    // A 400 means the server refused the event. It is dropped so it is never
                    // resent, and the capping count is corrected through CappingManager.
                    if (matooiError.getCode() == 400) {
                        Log.w(NAME, event.getType() + " failed hardcheck on server");
                        deleteEvent(event);
                        CappingManager.getInstance().correctCapping(gateway, event);
                    }
                    // TODO: Check for other exceptions aside 400?
                } else if (((SendAnalyticsTask) task).getTrys() < 3) {
                    // Just try again
                    AnalyticsService.super.execute(task);
                } else {
                    // Give up after too many tries: delete the stored event and report the failure.
                    deleteEvent(event);
                    // Listeners are told the event type and the error text.
                    gateway.notifyFailure(ResponseCode.FAILURE_SEND_ANALYTICS_FAILED,
                            "Failed to send analyticsevent " + event.getType() + ": " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onDone(AbstractTask task) {

            }
        });

        // Queues the task after the callback is attached, so no outcome can be missed.
        super.execute(task);
    }

    @Deprecated
    public void sendEvent(AnalyticsEvent analyticsEvent) {
        sendAnalyticsEvent(analyticsEvent);
    }

    @Deprecated
    public void sendEvents(List<AnalyticsEvent> events) {
        sendAnalyticsEvents(events);
    }

    public void enteredZone(int proximity, FEBluloc bluloc) {
        // Keyed by href: a second enter for the same bluloc sends nothing until a leave removes
        // it.
        if (checkLogin() && !enteredZones.contains(bluloc.getHref())) {
            enteredZones.add(bluloc.getHref());
            AnalyticsEvent event = new AnalyticsEvent("bluloc_zone_enter");
            addPlattformInformation(event);
            event.addIntPayload("proximity", proximity);
            event.addLongPayload("bluloc_id", CommonUtils.getIdOfHref(bluloc.getHref()));
            sendAnalyticsEvent(event);
        }
    }

    public void leftZone(int proximity, FEBluloc bluloc) {
        // A leave is sent only for a zone that an enter recorded, and removing it allows the next
        // enter.
        if (checkLogin() && enteredZones.contains(bluloc.getHref())) {
            enteredZones.remove(bluloc.getHref());
            AnalyticsEvent event = new AnalyticsEvent("bluloc_zone_leave");
            addPlattformInformation(event);
            event.addIntPayload("proximity", proximity);
            event.addLongPayload("bluloc_id", CommonUtils.getIdOfHref(bluloc.getHref()));
            sendAnalyticsEvent(event);
        }
    }

    /**
     * Compares each fingerprint with the last charge sent for its helper key. An unseen key starts
     * at 0.
     */
    public void sendBatteryStatus(Map<String, FEFingerprint> rawBleData) {
        if (checkLogin() && isSendBatteryStatusEnabled()) {
            for (FEFingerprint fingerprint : rawBleData.values()) {
                String helperKey = CommonUtils.getHelperKey(fingerprint);
                int oldBatteryStatus = 0;
                int currentBatteryStatus = fingerprint.getChargeState();
                if (oldBatteryStatuses.containsKey(helperKey)) {
                    oldBatteryStatus = oldBatteryStatuses.get(helperKey);
                }
                // The stored value changes only when an event is sent. Example with threshold 2:
                // 80 is sent (|0-80|=80), 81 is skipped (1), and 77 is sent (|80-77|=3).
                if (Math.abs(oldBatteryStatus - currentBatteryStatus) > getMinAlphaBattery()) {
                    oldBatteryStatuses.put(helperKey, currentBatteryStatus);
                    HashMap<String, Object> payload = new HashMap<String, Object>();
                    AnalyticsEvent event = new AnalyticsEvent("bluloc_bluloc_charge");
                    addPlattformInformation(event);
                    // A negative charge state is left out of the payload, though it is still
                    // stored and compared.
                    if (fingerprint.getChargeState() >= 0) {
                        payload.put("charge_state", currentBatteryStatus);
                    }
                    addDefaultValuesForBlulocAnalytics(payload, fingerprint);
                    addAppKey(payload);
                    event.setPayload(payload);
                    sendAnalyticsEvent(event);
                }
            }
        }
    }

    public void sendLocationUpdate(FELocation location) {
        if (checkLogin()) {
            // The first location is always sent. After that, small moves add up against the last
            // sent location: with threshold 2, two moves of 1.5 are skipped and then sent once the
            // total distance passes 2.
            if (oldLocation == null
                    || CommonUtils.getDistance(location, oldLocation) > getMinAlphaLocation()) {
                oldLocation = location;
                AnalyticsEvent event = new AnalyticsEvent("bluloc_indoor_location_update");
                addPlattformInformation(event);
                event.addDoublePayload("longitude", location.getLongitude());
                event.addDoublePayload("latitude", location.getLatitude());
                event.addIntPayload(KEY_USER_FLOOR, location.getFloor());

                sendAnalyticsEvent(event);
            }
        }
    }

    /**
     * Only String, Integer, Long and Double values become custom payloads. Values of other types
     * are skipped without notice.
     */
    public void sendFreeAnalytics(Map<String, Object> parameters) {
        if (checkLogin()) {
            FreeAnalyticsEvent event = new FreeAnalyticsEvent();
            addPlattformInformation(event);
            event.addStringPayload("device_user_id", CommonUtils.getIdOfHref(ServiceHelper.getDataService().loadUser().getHref()).toString());
            event.addStringPayload("sdk_version", BaseSettings.getSdkVersionNumber());

            for (String key : parameters.keySet()) {

                if (parameters.get(key) instanceof String) {
                    event.addCustomStringPayload(key, (String) parameters.get(key));
                } else if (parameters.get(key) instanceof Integer) {
                    event.addCustomIntPayload(key, (Integer) parameters.get(key));
                } else if (parameters.get(key) instanceof Long) {
                    event.addCustomLongPayload(key, (Long) parameters.get(key));
                } else if (parameters.get(key) instanceof Double) {
                    event.addCustomDoublePayload(key, (Double) parameters.get(key));
                }
            }

            sendAnalyticsEvent(event);
        }
    }

    private boolean checkLogin() {
        // The login dependency is looked up by the ordinal of SdkStatus.LoggedIn.
        boolean result = DependencyManager.getInstance().isDependencyFullfilled(
                SdkStatus.LoggedIn.ordinal());
        // Every failed check reports a failure to the gateway, so each call made while logged out
        // produces one report.
        if (!result) {
            gateway.notifyFailure(ResponseCode.FAILURE_SEND_ANALYTICS_FAILED,
                    "You need to be loggin to send Analytics");
        }

        return result;
    }

    private void addPlattformInformation(AnalyticsEvent event) {
        // Records the device model, the fixed name "Android" and the OS release on each event.
        event.setPlatform(new AnalyticsEventPlatform(Build.MODEL, "Android",
                Build.VERSION.RELEASE));
    }

    private void addDefaultValuesForBlulocAnalytics(Map<String, Object> payload, FEFingerprint fingerprint) {
        payload.put("uuid", fingerprint.getUuid());
        payload.put("major", fingerprint.getMajor());
        payload.put("minor", fingerprint.getMinor());
        // the proximity is sent as a value from 0 to 3
        payload.put("proximity", fingerprint.getProximity().getVal() % 4);
        payload.put("signal_strength", fingerprint.getWindowedRssi());
    }

    private void addAppKey(Map<String, Object> payload) {
        payload.put("appKey", ServiceHelper.getConnectionService().getAppKey());
    }

    public void actionDwellingStarted(FEDeviceAction action, FEBluloc bluloc) {
        if (checkLogin()) {
            AnalyticsEvent event = new AnalyticsEvent("bluloc_dwelling_started");
            addPlattformInformation(event);
            // The payload holds only the action id, the bluloc id and the dwelling flag.
            event.setPayload(getDefaultActionPayload(action));
            sendAnalyticsEvent(event);
        }
    }

    public void actionTriggered(FEDeviceAction action, FEBluloc bluloc) {
        if (checkLogin()) {
            HashMap<String, Object> payload = getDefaultActionPayload(action);
            // The action uuid links this trigger with its later confirmation.
            payload.put("triggered_confirmed_id", action.getUuid());

            AnalyticsEvent event = new AnalyticsEvent("bluloc_action_triggered");
            addPlattformInformation(event);
            event.setPayload(payload);
            sendAnalyticsEvent(event);
        }
    }

    public void confirmAction(FEDeviceAction action) {
        if (checkLogin()) {
            // Confirmation is capped per action for the user; see softCheck.
            if (softCheck(action, "bluloc_action_confirmed")) {
                HashMap<String, Object> payload = getDefaultActionPayload(action);
                payload.put("triggered_confirmed_id", action.getUuid());
                payload.put("device_user_id", CommonUtils.getIdOfHref(
                        ServiceHelper.getDataService().loadUser().getHref()).toString());
                payload.put("sdk_version", BaseSettings.getSdkVersionNumber());

                AnalyticsEvent event = new AnalyticsEvent("bluloc_action_confirmed");
                addPlattformInformation(event);
                event.setPayload(payload);
                sendAnalyticsEvent(event);

                FEDeviceUser user = ServiceHelper.getDataService().loadUser();
                // Raises the user's stored count for this action and type, so the next softCheck
                // sees this confirmation.
                user.incAnalyticsState(gateway, action, "bluloc_action_confirmed");
            } else {
                // The action is passed along so listeners know which confirmation was refused.
                gateway.notifyFailure(ResponseCode.FAILURE_SOFT_CHECK_CAPPING_FAILED,
                        "Maximum confirmation-count reached. You cant confirm this action any more."
                        , action);
            }
        }
    }

    public void customAction(FEDeviceAction action, FECustomAnalyticsType type) {
        // Custom actions skip the capping check that confirmAction applies.
        if (checkLogin()) {
            HashMap<String, Object> payload = getDefaultActionPayload(action);
            payload.put("triggered_confirmed_id", action.getUuid());
            payload.put("device_user_id", CommonUtils.getIdOfHref(ServiceHelper.getDataService().loadUser().getHref()).toString());
            payload.put("sdk_version", BaseSettings.getSdkVersionNumber());
            payload.put("custom_type_id", type.getId());

            // analytics event
            AnalyticsEvent event = new AnalyticsEvent(type.getType());
            addPlattformInformation(event);
            event.setPayload(payload);
            sendAnalyticsEvent(event);
        }
    }

    /**
     * A capping of 0 or less means no limit. With a capping of 3, stored counts 0, 1 and 2 pass,
     * and a count of 3 fails.
     */
    private boolean softCheck(FEDeviceAction action, String analyticsType) {
        boolean result = true;
        if (action.getCapping() > 0) {
            FEDeviceUser user = ServiceHelper.getDataService().loadUser();
            if (user.getAnalyticsState(action, analyticsType) >= action.getCapping()) {
                result = false;
            }
        }
        return result;
    }

    private HashMap<String, Object> getDefaultActionPayload(FEDeviceAction action) {
        HashMap<String, Object> payload = new HashMap<String, Object>();
        payload.put("action_id", action.getId());
        payload.put("bluloc_id", action.getOriginatingBluloc().getId());
        // Sends whether a dwelling time is set, not the time itself.
        if (action.getDwellingTime() > 0) {
            payload.put("dwelling_time", true);
        } else {
            payload.put("dwelling_time", false);
        }

        return payload;
    }

    /* Begin analytics event store&load logic */

    private void saveEvent(AnalyticsEvent event) {
        // Only store events that have not been stored yet
        if (event.getStoreId() == -1) {
            // Set the store-id for the deletion process
            event.setStoreId(++highestStoreId);
            // The entry key is the store id as text. Example: with highestStoreId at 4, the event
            // gets id 5 and key "5".
            String database = getDatabase();
            String table = getTable();
            preferenceManager.putPreference(database, table, String.valueOf(highestStoreId), event);
        }
    }

    private void deleteEvent(AnalyticsEvent event) {
        // Uses the same sphere, app key and user token as saveEvent, so it finds the entry only
        // while those have not changed.
        preferenceManager.deletePreference(getDatabase(), getTable(), String.valueOf(event.getStoreId()));
    }

    private void loadAllStoredEvents() {
        // Example: stored ids 3 and 7 are both resent, and highestStoreId becomes 7, so the next
        // saved event gets 8.
        Map<String, AnalyticsEvent> storedEvents = preferenceManager.getAllDeserializedPreferences(getDatabase(), getTable());
        // Send each event
        for(AnalyticsEvent event : storedEvents.values()) {
            // Resent without being stored again. The existing store id lets a success delete the
            // entry.
            sendAnalyticsEvent(event);
            // Set the highest current store-id
            if(highestStoreId < event.getStoreId()) {
                highestStoreId = event.getStoreId();
            }
        }
    }

    private String getDatabase() {
        // The sphere name and app key are joined, so each sphere and app pair has its own store.
        return ServiceHelper.getConnectionService().getSphereName() + ServiceHelper.getConnectionService().getAppKey();
    }

    private String getTable() {
        // Uses the first element of the stored token and password pair, which gives each user
        // their own table.
        String userToken = ServiceHelper.getConnectionService().loadUserTokenAndPassword()[0];
        return PREFS_TABLE_NAME + userToken;
    }
    /* End analytics event store&load logic */

    @Override
    public void onMessage(BlulocApi blulocApi, Message message, boolean isNew) {

    }

    @Override
    public void onStatusGained(BlulocApi blulocApi, SdkStatus status, boolean isNew) {
        // Only a LoggedIn status that is newly gained triggers the reload. A repeated notice of
        // the same status does not.
        if(status.equals(SdkStatus.LoggedIn) && isNew) {
            // Retrieve and send all before persisted events
            loadAllStoredEvents();
        }
    }

    @Override
    public void onStatusRevoked(BlulocApi blulocApi,  SdkStatus status, boolean isNew) {

    }
}
