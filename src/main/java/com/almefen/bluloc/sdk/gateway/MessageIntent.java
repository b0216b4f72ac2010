/*
 * Wraps a Message and its isNew flag in a broadcast Intent whose action is this class's full name,
 * and reads them back on the receiving side.
 */
package com.almefen.bluloc.sdk.gateway;

import android.content.Intent;

public class MessageIntent extends Intent {

    public static final String ACTION_NAME = MessageIntent.class.getName();
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_IS_NEW = "isNew";
    private static final String CREATOR = "";

    public MessageIntent(Message message, boolean isNew){
        super(ACTION_NAME);
        putExtra(KEY_MESSAGE, message);
        putExtra(KEY_IS_NEW, isNew);
    }

    public Message getMessage(){
        return (Message)getSerializableExtra(KEY_MESSAGE);
    }

    public boolean isNew(){
        return getBooleanExtra(KEY_IS_NEW, false);
    }

    /**
     * Rebuilds a typed MessageIntent from a received plain Intent. A missing isNew extra reads as
     * false, and a missing message as null.
     */
    public static final MessageIntent fromIntent(Intent intent){
        return new MessageIntent((Message)intent.getSerializableExtra(KEY_MESSAGE), intent.getBooleanExtra( KEY_IS_NEW, false));
    }
}
