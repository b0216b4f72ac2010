/*
 * Decides which device actions fire when the user enters or leaves a proximity zone around a
 * bluloc. onProximityChanged finds the bluloc's linked actions that match the zone and direction
 * and pass the capping and interval checks. It fires copies without a dwelling time at once and
 * schedules the rest on a shared Timer. Pending tasks are kept in actionTasks under a key of
 * bluloc, zone, direction and action, so a later event in the opposite direction can cancel them.
 * Each trigger increments the capping count, stores a per-user last-triggered timestamp that later
 * interval checks read, reports analytics and notifies the gateway.
 */
package com.almefen.bluloc.sdk.services.core;

import android.util.Log;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.model.FEProximity;
import com.almefen.bluloc.sdk.model.FEScanResult;
import com.almefen.bluloc.sdk.model.intern.ActionActivityEnum;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class ActionTriggerController {
    private static final String TAG = ActionTriggerController.class.getSimpleName();

    private static final String KEY_LAST_TRIGGERED_TIMESTAMP_POSTFIX = "_lastTriggeredTimestamp";

    /**
     * Runs every dwelling task on one background thread; cancelAllActions replaces it because a
     * cancelled Timer accepts no new tasks.
     */
    private Timer actionTimer = new Timer();
    /**
     * Keyed by generateTaskIdentifier; a task removes its own entry after it has run.
     */
    private Map<String, TimerTask> actionTasks = new HashMap<String, TimerTask>();

    public FEScanResult onProximityChanged(final Gateway gateway, final FEBluloc bluloc, final FEProximity.ProximityEnum proximeyEnum, final ActionActivityEnum activityEnum) {
        Log.d(TAG, activityEnum.intval + "  prox " + proximeyEnum + " at " + CommonUtils.getIdOfHref(bluloc.getHref()));

        // Analytics tracking runs before any action lookup, so it happens even when no action
        // matches.
        trackEnterLeaveEvents(bluloc, proximeyEnum, activityEnum);

        // Get all Actions
        LinkedList<FEDeviceAction> actions = findActionsFor(proximeyEnum, bluloc, activityEnum);

        // Each triggered instance is a copy carrying the originating bluloc and a fresh UUID, so
        // instances from separate events can be told apart.
        LinkedList<FEDeviceAction> copiedActions = new LinkedList<FEDeviceAction>();
        for (FEDeviceAction a : actions) {
            FEDeviceAction copy = a.copy();
            copy.setOriginatingBluloc(bluloc);
            copy.createNewUUID();
            copiedActions.add(copy);
        }

        // Collects the actions without dwelling time
        LinkedList<FEDeviceAction> immediateToTriggerActions = stripToTriggerInstantActions(copiedActions);
        // Collects the actions with a dwelling time
        LinkedList<FEDeviceAction> timerToTriggerActions = stripToTriggerScheduledActions(copiedActions);

        // Trigger all the immediate triggered actions
        if (immediateToTriggerActions.size() > 0) {
            triggerActions(gateway, bluloc, immediateToTriggerActions);
        }

        // Schedule all time triggered actions
        for (FEDeviceAction timeTriggerAction : timerToTriggerActions) {
            scheduleAction(gateway, bluloc, proximeyEnum, activityEnum, timeTriggerAction);
        }

        // Get the actions from the other direction
        copiedActions = findActionsFor(proximeyEnum, bluloc, reverse(activityEnum));

        // Cancel all this actions
        if (copiedActions.size() > 0) {
            cancelScheduledActions(bluloc, proximeyEnum, reverse(activityEnum), copiedActions);
        }

        // Scheduled actions are reported here as started, not fired; they may still be cancelled
        // before their dwelling time ends.
        return new FEScanResult(immediateToTriggerActions, timerToTriggerActions);
    }

    private void trackEnterLeaveEvents(FEBluloc bluloc, FEProximity.ProximityEnum proximeyEnum, ActionActivityEnum activityEnum) {
        // Analytics are recorded only when the bluloc's event count is non-zero and at least the
        // proximity value; the zone passed on is that value modulo 4, so a value of 5 is reported
        // as 1.
        if (bluloc.getCountForEventType() != 0 && bluloc.getCountForEventType() >= proximeyEnum.getVal()) {
            if (activityEnum == ActionActivityEnum.ENTERING) {
                ServiceHelper.getAnalyticsService().enteredZone(proximeyEnum.getVal() % 4, bluloc);
            } else {
                ServiceHelper.getAnalyticsService().leftZone(proximeyEnum.getVal() % 4, bluloc);
            }
        }
    }

    private ActionActivityEnum reverse(ActionActivityEnum mActivity) {
        // Any value other than LEAVING maps to LEAVING.
        return mActivity == ActionActivityEnum.LEAVING ? ActionActivityEnum.ENTERING : ActionActivityEnum.LEAVING;
    }

    private void triggerActions(Gateway gateway, FEBluloc bluloc, LinkedList<FEDeviceAction> toTriggerActions) {
        for (FEDeviceAction clientAction : toTriggerActions) {
            Log.d(TAG, "triggered: " + clientAction.getName());
            clientAction.setTriggered(false); // FIXME does this have to be updated??
            String shortHref = CommonUtils.getClassNameAndIdOfHref(clientAction.getHref());

            CappingManager.getInstance().incTriggeredCount(gateway, clientAction);
            String userToken = ServiceHelper.getConnectionService().loadUserTokenAndPassword()[0];
            // The key is user token plus the class-and-id href plus the postfix;
            // checkCappingAndInterval reads the same key, so changing its format resets every
            // interval.
            ServiceHelper.getDataService().savePreference(userToken + shortHref + KEY_LAST_TRIGGERED_TIMESTAMP_POSTFIX, System.currentTimeMillis());
            ServiceHelper.getAnalyticsService().actionTriggered(clientAction, bluloc);
        }

        // One notification carries the whole list; a scheduled task calls this with a
        // single-element list.
        gateway.notifyInfo(ResponseCode.INFO_ACTIONS_RECEIVED, null, toTriggerActions);
    }

    /**
     * Cancels scheduled actions whose dwelling time is still running
     *
     * @param bluloc           the bluloc which the user leaved or entered
     * @param proximityEnum    immediate, near, far
     * @param activityEnum     entering or leaving
     * @param toTriggerActions the toTriggerActions which will now been canceld
     */
    private void cancelScheduledActions(FEBluloc bluloc, FEProximity.ProximityEnum proximityEnum, ActionActivityEnum activityEnum, List<FEDeviceAction> toTriggerActions) {
        for (FEDeviceAction toCancleAction : toTriggerActions) {
            long blulocId = CommonUtils.getIdOfHref(bluloc.getHref());
            long actionId = CommonUtils.getIdOfHref(toCancleAction.getHref());
            String taskIdentifier = generateTaskIdentifier(blulocId, proximityEnum, activityEnum, actionId);
            // Null when nothing was scheduled under this key or when the task already ran and
            // removed itself; calling cancel again on an already cancelled TimerTask has no
            // effect.
            TimerTask toCancelTimerTask = actionTasks.get(taskIdentifier);
            if (toCancelTimerTask != null) {
                Log.d(TAG, "cancled: " + taskIdentifier);
                toCancelTimerTask.cancel();
            }
        }
    }

    private void scheduleAction(final Gateway gateway, final FEBluloc bluloc, final FEProximity.ProximityEnum proximityEnum, final ActionActivityEnum activityEnum, final FEDeviceAction toScheduleAction) {
        final long blulocId = CommonUtils.getIdOfHref(bluloc.getHref());
        final long actionId = CommonUtils.getIdOfHref(toScheduleAction.getHref());

        TimerTask toScheduleTask = new TimerTask() {
            @Override
            public void run() {
                LinkedList<FEDeviceAction> clientActions = new LinkedList<FEDeviceAction>();
                clientActions.add(toScheduleAction);
                // Runs on the Timer thread, so the preference writes, analytics calls and gateway
                // notification happen off the caller's thread.
                triggerActions(gateway, bluloc, clientActions);
                // and remove
                actionTasks.remove(generateTaskIdentifier(blulocId, proximityEnum, activityEnum, actionId));
            }
        };
        // Registered under the same key that cancelScheduledActions rebuilds from the bluloc,
        // zone, direction and action id.
        actionTasks.put(generateTaskIdentifier(blulocId, proximityEnum, activityEnum, actionId), toScheduleTask);
        // The dwelling time is the delay in milliseconds; Timer.schedule throws
        // IllegalArgumentException for a negative delay.
        actionTimer.schedule(toScheduleTask, toScheduleAction.getDwellingTime());
        ServiceHelper.getAnalyticsService().actionDwellingStarted(toScheduleAction, bluloc);
        Log.d(TAG, "started: " + generateTaskIdentifier(blulocId, proximityEnum, activityEnum, actionId));
    }

    private String generateTaskIdentifier(long blulocId, FEProximity.ProximityEnum proximityEnum, ActionActivityEnum activityEnum, long actionId) {
        // For bluloc id 12 and action id 34 this gives 12_<proximity>_<intval>_34, so the same
        // action at another zone or in the other direction gets a separate key.
        return blulocId + "_" + proximityEnum + "_" + activityEnum.intval + "_" + actionId;
    }

    public void cancelAllActions() {
        // Discards every pending dwelling task at once; entries in actionTasks are left as they
        // are.
        actionTimer.cancel();
        actionTimer = new Timer();
        Log.d(TAG, "cancelAllActions");
    }

    //-------------------------------------------------------------------------------------------
    // Private methods
    //-------------------------------------------------------------------------------------------

    private boolean checkCappingAndInterval(FEDeviceAction action) {
        String shortHref = CommonUtils.getClassNameAndIdOfHref(action.getHref());

        long countTriggered = CappingManager.getInstance().getTriggeredCount(action);
        String userToken = ServiceHelper.getConnectionService().loadUserTokenAndPassword()[0];
        long lastTriggered = ServiceHelper.getDataService().loadPreference(userToken + shortHref + KEY_LAST_TRIGGERED_TIMESTAMP_POSTFIX, 0L).longValue();

        // With an interval of 60000 and a last trigger at 1000, the action is allowed again only
        // once the current time passes 61000. A missing timestamp loads as 0, so the first trigger
        // passes, and an interval of zero or less disables the check.
        boolean intervallFulfilled = action.getIntervall() <= 0 || action.getIntervall() + lastTriggered < System.currentTimeMillis();
        // With a capping of 3, a count of 2 passes and a count of 3 blocks; a capping of zero or
        // less means unlimited.
        boolean cappingFulfilled = action.getCapping() <= 0 || countTriggered < action.getCapping();

        return intervallFulfilled && cappingFulfilled;
    }


    private LinkedList<FEDeviceAction> findActionsFor(FEProximity.ProximityEnum range, FEBluloc bluloc, ActionActivityEnum activityEnum) {
        LinkedList<FEDeviceAction> resultActions = new LinkedList<FEDeviceAction>();

        Map<String, String[]> linkedHrefsMap = bluloc.getLinkedHrefs();
        if (linkedHrefsMap != null) {
            // Only this link list is consulted; hrefs without a loaded model are skipped.
            String[] hrefs = linkedHrefsMap.get("bluloc_bluloc_abstractaction");
            if (hrefs != null) {
                Map<String, FEDeviceAction> actions = ServiceHelper.getDataService().loadModels(FEDeviceAction.class);
                for (String href : hrefs) {
                    FEDeviceAction action = actions.get(href);
                    if (action != null) {
                        boolean triggerAction = false;
                        // The action must be flagged for this zone and have the requested
                        // activity; any other proximity value leaves triggerAction false.
                        switch (range) {
                            case IMMEDIATE:
                                if (action.isImmediate() && action.getActivity().equals(activityEnum)) {
                                    triggerAction = true;
                                }
                                break;
                            case NEAR:
                                if (action.isNear() && action.getActivity().equals(activityEnum)) {
                                    triggerAction = true;
                                }
                                break;
                            case FAR:
                                if (action.isFar() && action.getActivity().equals(activityEnum)) {
                                    triggerAction = true;
                                }
                                break;
                        }
                        if (triggerAction && checkCappingAndInterval(action)) {  // check capping and interval
                            resultActions.add(action);
                        }
                    }
                }
            }
        }

        return resultActions;
    }

    /**
     * Removes time dependent actions
     *
     * @param actions all to check actions
     * @return a LinkedList with instantActions
     */
    private LinkedList<FEDeviceAction> stripToTriggerInstantActions(List<FEDeviceAction> actions) {
        LinkedList<FEDeviceAction> result = new LinkedList<FEDeviceAction>();
        for (FEDeviceAction a : actions) {
            // Exactly zero means instant; any other value, including a negative one, goes to the
            // scheduled list, so the two strip methods split the input without overlap.
            if (a.getDwellingTime() == 0) {
                result.add(a);
            }
        }
        return result;
    }

    /**
     * Removes non time dependent actions
     *
     * @param actions all to check actions
     * @return a LinkedList with scheduledActions
     */
    private LinkedList<FEDeviceAction> stripToTriggerScheduledActions(final List<FEDeviceAction> actions) {
        LinkedList<FEDeviceAction> result = new LinkedList<FEDeviceAction>();
        for (FEDeviceAction a : actions) {
            if (a.getDwellingTime() != 0) {
                result.add(a);
            }
        }
        return result;
    }
}
