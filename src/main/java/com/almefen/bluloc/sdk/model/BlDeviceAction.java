/*
 * Adapts FEDeviceAction to a constructor that also takes an action id, an activity and an
 * originating BluLoc, and makes getId return that id instead of one parsed from the href.
 */
package com.almefen.bluloc.sdk.model;

import com.almefen.bluloc.sdk.model.intern.ActionActivityEnum;

import java.util.Map;

@Deprecated
public class BlDeviceAction extends FEDeviceAction {


    private long actionId;

    public BlDeviceAction(long actionId, Map<String, String> parameterMap, String type, String name, String plainDescription, ActionActivityEnum actionActivty, BluLoc originatingBluloc, long dwellingTime) {
        super(parameterMap, type, name, plainDescription, dwellingTime);
        setActivity(actionActivty);
        this.actionId = actionId;
        setOriginatingBluloc(originatingBluloc);
    }

    /**
     * Changing the href does not change this id.
     */
    @Override
    public long getId() {
        return actionId;
    }
}
