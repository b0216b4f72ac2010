/*
 * Carries one status change as a broadcast: the SdkStatus, whether it was gained or revoked, and
 * whether it is new or a replay. The action is this class's full name, so receivers can filter on
 * ACTION_NAME.
 */
package com.almefen.bluloc.sdk.gateway;

import android.content.Intent;

public class StatusIntent extends Intent {
    private static final String KEY_STATUS = "Status";
    private static final String KEY_GAINED = "Gained";
    private static final String KEY_IS_NEW = "IsNew";

    private static final String CREATOR = "";

    /**
     * Receivers register for this action to get what Gateway sends through
     * notifyStatusOnBroadcasts.
     */
    public static final String ACTION_NAME = StatusIntent.class.getName();

    /**
     * The status is stored as a Serializable extra, the flags as booleans.
     */
    public StatusIntent(SdkStatus status, boolean gained, boolean isNew){
        super(ACTION_NAME);
        putExtra(KEY_STATUS, status);
        putExtra(KEY_GAINED, gained);
        putExtra(KEY_IS_NEW, isNew);
    }

    public SdkStatus getStatus(){
        return (SdkStatus)getSerializableExtra(KEY_STATUS);
    }

    public boolean isGained(){
        return getBooleanExtra(KEY_GAINED, false);
    }

    public boolean isNew(){
        return getBooleanExtra(KEY_IS_NEW, false);
    }

    /**
     * Converts a received plain Intent back into a typed StatusIntent. Missing flags read as false
     * and a missing status as null.
     */
    public static final StatusIntent fromIntent(Intent intent){
        return new StatusIntent((SdkStatus) intent.getSerializableExtra(KEY_STATUS), intent.getBooleanExtra(KEY_GAINED, false), intent.getBooleanExtra(KEY_IS_NEW, false));
    }
}
