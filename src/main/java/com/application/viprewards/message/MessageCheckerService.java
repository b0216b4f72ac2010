/*
 * Background IntentService whose work step only writes an info log line for each intent it
 * handles.
 */
package com.application.viprewards.message;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class MessageCheckerService extends IntentService {
	
	public MessageCheckerService() {
		// The string passed to super names the worker thread IntentService creates.
		super("MessageCheckerService");
	}
	
	@Override
	protected void onHandleIntent(Intent workIntent) {			
		Log.i("MessageCheckerService", "Service running");
	}
}
