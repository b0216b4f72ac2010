/*
 * Broadcast receiver that refreshes the badge through Utils.updateBadge whenever it fires,
 * ignoring the intent's contents.
 */
package com.application.viprewards.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.application.viprewards.util.Utils;

public class MessageCheckerAlarmReceiver extends BroadcastReceiver {
	
	public static final int REQUEST_CODE = 12345;
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		Utils.updateBadge();
	}
}
