/*
 * Keeps a per-user count of how often each device action was triggered, used for capping. Every
 * write goes to the user's analytics state. While the stored "bluloc-version" preference is below
 * 72, it also goes to a legacy long preference keyed "capping_" + user + numeric action id. Reads
 * take only one of the two stores, chosen by the same check. The eager singleton holds no state of
 * its own; all counts live in the data service.
 */
package com.almefen.bluloc.sdk.services.core;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.model.intern.analytics.AnalyticsEvent;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.utils.CommonUtils;

public class CappingManager {

    private static final String TAG = CappingManager.class.getSimpleName();
    private static final String LEGACY_CAPPING_KEY = "capping_";

    private static CappingManager instance = new CappingManager();

    public static CappingManager getInstance() {
        return instance;
    }

    /**
     * Resets the count from an analytics event: the payload's action_id becomes a model key, e.g.
     * action_id 42 gives "bl_bluloc_client_action/42". The loaded action with that key supplies
     * its capping value as the new count.
     */
    public void correctCapping(Gateway gateway, AnalyticsEvent event) {
        String actionID = "bl_bluloc_client_action/" + event.getPayload().get("action_id");
        FEDeviceAction action = ServiceHelper.getDataService().loadModels(FEDeviceAction.class).get(actionID);

        if (ServiceHelper.getDataService().loadPreference("bluloc-version", 0) < 72) {
            // The legacy write comes first, and the analytics state is set on every call whatever
            // the version.
            _correctCappingLegacy(action);
        }
        _correctCapping(gateway, action);
    }

    private void _correctCapping(Gateway gateway, FEDeviceAction action) {
        ServiceHelper.getDataService().loadUser().setAnalyticsState(gateway, action, "bluloc_action_triggered", action.getCapping());
    }

    private void _correctCappingLegacy(FEDeviceAction action) {
        String user = ServiceHelper.getConnectionService().loadUserTokenAndPassword()[0];
        // Example: user "u" and an href id of 42 give the preference key "capping_u42".
        long actionID = CommonUtils.getIdOfHref(action.getHref());
        ServiceHelper.getDataService().savePreference(LEGACY_CAPPING_KEY + user + actionID, (long) action.getCapping());
    }


    public void incTriggeredCount(Gateway gateway, FEDeviceAction action) {
        if (ServiceHelper.getDataService().loadPreference("bluloc-version", 0) < 72) {
            _incTriggeredCountLegacy(action);
        }
        _incTriggeredCount(gateway, action);
    }

    private void _incTriggeredCount(Gateway gateway, FEDeviceAction action) {
        ServiceHelper.getDataService().loadUser().incAnalyticsState(gateway, action, "bluloc_action_triggered");
    }

    private void _incTriggeredCountLegacy(FEDeviceAction action) {
        String user = ServiceHelper.getConnectionService().loadUserTokenAndPassword()[0];
        long actionID = CommonUtils.getIdOfHref(action.getHref());
        // A key not yet stored reads as 0, so the first increment stores 1.
        long capping = ServiceHelper.getDataService().loadPreference(LEGACY_CAPPING_KEY + user + actionID, 0L);
        ServiceHelper.getDataService().savePreference(LEGACY_CAPPING_KEY + user + actionID, capping + 1);
    }

    public long getTriggeredCount(FEDeviceAction action) {
        // Unlike the writers, this reads one store only: the legacy preference below version 72,
        // otherwise the analytics state.
        return ServiceHelper.getDataService().loadPreference("bluloc-version", 0) < 72 ? _getTriggeredCountLegacy(action) : _getTriggeredCount(action);
    }

    private long _getTriggeredCount(FEDeviceAction action) {
        return ServiceHelper.getDataService().loadUser().getAnalyticsState(action, "bluloc_action_triggered");
    }

    private long _getTriggeredCountLegacy(FEDeviceAction action) {
        String user = ServiceHelper.getConnectionService().loadUserTokenAndPassword()[0];
        long actionID = CommonUtils.getIdOfHref(action.getHref());
        return ServiceHelper.getDataService().loadPreference(LEGACY_CAPPING_KEY + user + actionID, 0L);
    }
}
