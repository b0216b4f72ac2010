/*
 * Starts and binds the background service, then passes bind and unbind events to one listener.
 * connect stores the listener, starts the service so it can outlive the binding, and binds with
 * auto-create. onServiceConnected unwraps the binder and hands the service to the listener.
 * disconnect unbinds only when a service reference is held. It then calls onServiceDisconnected
 * itself, because the platform reports only lost connections there, not a deliberate unbind.
 */
package com.almefen.bluloc.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.almefen.bluloc.sdk.services.core.BackgroundService;

/**
 * helper class to connect BackgroundService
 */
 class BackgroundServiceConnection implements ServiceConnection {
	
	private BackgroundService backgroundService;
	private ComponentName conenctedComponentName = null;
	
	private IBackgroundServiceConnectionListener listener;
	
	public boolean connect(Context context, IBackgroundServiceConnectionListener listener) {
		this.listener = listener;
		Intent intent = new Intent(context, BackgroundService.class);
		ComponentName compnentName = context.startService(intent);
		context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		
		// A null component from startService means the service could not be found; the bindService
		// result is not checked.
		return compnentName != null;
	}
	
	
	
	public void disconnect(Activity mainActivity) {
		try {
			if (null != backgroundService) { // if service was connected correctly
				mainActivity.unbindService(this);
				this.onServiceDisconnected(conenctedComponentName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		conenctedComponentName = name;
		
		// The cast works only if the binder comes from BackgroundService running in the same
		// process.
		backgroundService = ((BackgroundService.ServiceBinder) service).getService();
		listener.onServiceConnected(backgroundService);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		listener.onServiceDisconnected(backgroundService);
		
		// Clearing the reference makes a later disconnect call do nothing.
		backgroundService  = null;
	}
	
	
	
	public static interface IBackgroundServiceConnectionListener {
		void onServiceConnected(BackgroundService backgroundService);
		void onServiceDisconnected(BackgroundService backgroundService);
	}
}
