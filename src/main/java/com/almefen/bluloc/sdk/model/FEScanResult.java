package com.almefen.bluloc.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FEScanResult implements Serializable {
    protected List<FEDeviceAction> actionsTriggerd;
    protected List<FEDeviceAction> actionsScheduled;
    protected FELocation location;
    protected Map<String, FEFingerprint> currentFingerprints;

    /**
     * Constructor of an empty FEScanResult
     */
    public FEScanResult() {
        // Both action lists stay null until add() is called.
        this(null, null);
    }

    /**
     * Constructor of a FEScanResult with triggered actions and scheduled actions.
     *
     * @param actionsTriggerd  list of triggered actions
     * @param actionsScheduled list of scheduled actions
     */
    public FEScanResult(List<? extends FEDeviceAction> actionsTriggerd, List<? extends FEDeviceAction> actionsScheduled) {
        // The lists are stored without copying, through an unchecked cast. add() later appends
        // into these same lists, so they must be modifiable.
        this.actionsTriggerd = (List<FEDeviceAction>) actionsTriggerd;
        this.actionsScheduled = (List<FEDeviceAction>) actionsScheduled;
    }

    /**
     * Get the list of scheduled actions.
     *
     * @return the list of scheduled actions
     */
    public List<? extends FEDeviceAction> getScheduledActions() {
        return actionsScheduled;
    }

    /**
     * Get the list of triggered actions.
     *
     * @return the list of triggered actions
     */
    public List<? extends FEDeviceAction> getActionsTriggerd() {
        return actionsTriggerd;
    }

    /**
     * Add a other FEScanResult to this one.
     *
     * @param actionTriggerResult the FEScanResult which shall be added
     */
    public void add(FEScanResult actionTriggerResult) {
        // Null lists are created here, so merging into an empty result works. A null argument
        // throws a NullPointerException.
        if (this.actionsTriggerd == null) this.actionsTriggerd = new ArrayList<FEDeviceAction>();
        if (this.actionsScheduled == null) this.actionsScheduled = new ArrayList<FEDeviceAction>();
        if (actionTriggerResult.getActionsTriggerd() != null) this.actionsTriggerd.addAll(actionTriggerResult.getActionsTriggerd());
        if (actionTriggerResult.getScheduledActions() != null) this.actionsScheduled.addAll(actionTriggerResult.getScheduledActions());
    }

    /**
     * Set the current fingerprints of the scan.
     *
     * @param fingerprints the current fingerprints of the scan.
     */
    public void setCurrentFingerprint(Map<String, ? extends FEFingerprint> fingerprints) {
        // The map itself is stored, through an unchecked cast. Later changes made by the caller
        // show through getCurrentFingerprints().
        this.currentFingerprints = (Map<String, FEFingerprint>) fingerprints;
    }

    /**
     * Get the current fingerprints of the scan.
     *
     * @return the current fingerprints of the scan.
     */
    public Map<String, FEFingerprint> getCurrentFingerprints() {
        return this.currentFingerprints;
    }

    public void setLocation(FELocation location) {
        this.location = location;
    }

    /**
     * Get the current location of blulocSDK.
     *
     * @return the current location of blulocSDK.
     */
    public FELocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("---ScanResult---").append('\n');
        // A null list prints "No actions triggered". An empty list prints only the header.
        if (actionsTriggerd != null) {
            sb.append("Triggered actions: ").append('\n');
            for (FEDeviceAction a : actionsTriggerd) {
                sb.append(a.toString()).append('\n');
            }
        } else {
            sb.append("No actions triggered").append('\n');
        }
        if (actionsScheduled != null) {
            sb.append("Scheduled actions: ").append('\n');
            for (FEDeviceAction a : actionsScheduled) {
                sb.append(a.toString()).append('\n');
            }
        } else {
            sb.append("No actions scheduled").append('\n');
        }
        if (location != null) {
            sb.append("Location: ").append('\n');
            sb.append(location.toString()).append('\n');
        } else {
            sb.append("No location").append('\n');
        }
        return sb.toString();
    }
}
