/*
 * Runs periodic outdoor location fixes when indoor positioning has gone quiet. The manager listens
 * to gateway messages. An indoor location stops it. It starts after three first-time
 * overall-status messages since the last indoor fix, but only if the motion detector reports
 * movement and the enabled preference is set. Starting schedules a wake-up alarm, and each alarm
 * starts the UpdateLocation service and schedules the next, so the chain runs until _stop cancels
 * it. UpdateLocation sends its fix back as a local broadcast, which LocationReceiver turns into an
 * FELocation for the observer set through addObserver.
 */
package com.almefen.bluloc.sdk.services.positioning.outdoor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.almefen.bluloc.sdk.BlulocApi;
import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.Message;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.Observer;

public class OutdoorPositioningManager implements Gateway.IGatewayListener {
	
	private static final String TAG=UpdateLocation.class.getSimpleName();
	private Gateway gateway;
	private long MINIMUM_UPDATE_INTERVAL = 5000;
	private long DEFAULT_UPDATE_INTERVAL = MINIMUM_UPDATE_INTERVAL;
	private static final String UPDATE_INTERVAL_KEY = "OutdoorPositioningUpdateInterval";
	private static final String OUTDOOR_POSITIOING_ENABLED_KEY = "OutdoorPositioningEnabled";
	private boolean DEFAULT_ENABLED = false;
	private Context context;
	private AlarmManager alarms;
	/**
	 * Counts first-time overall-status messages since the last indoor location and is reset only
	 * by an indoor location, so once it reaches 3 every further first-time status retries _start.
	 */
	private int scanCountSinceLastIndoorLocationUpdate = 0;
	/**
	 * Guards _start against scheduling twice and lets AlarmReceiver ignore an alarm that fires
	 * after _stop.
	 */
	private boolean running = false;
	private Observer observer;
	
	public OutdoorPositioningManager(Gateway gateway, Context context) {
		this.gateway = gateway;
		this.gateway.addListener(this);
		this.context = context;
		this.alarms = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		// Other apps can't reach either receiver: the alarm is not exported where Android allows
		// it, and the location is a local broadcast of UpdateLocation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(new AlarmReceiver(), new IntentFilter("Alarm"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(new AlarmReceiver(), new IntentFilter("Alarm"));
		}
		// The action "Location" and the "location" extra must match what
		// UpdateLocation.trackLocation sends.
		LocalBroadcastManager.getInstance(this.context).registerReceiver(new LocationReceiver(), new IntentFilter("Location"));
	}
	
	/**
	 * 1. if dependencies are fulfilled call instructPositionUpdate() 
	 * 2. else fail gateway and call _stop()
	 */
	private void _start() {
		if(!running) {
			running = true;
			Log.i(TAG, "_start");
			// running is set before this check, so on the failure path _stop resets it to false
			// again.
			if (DependencyManager.getInstance().isDependencyFullfilled(SdkStatus.LoggedIn.ordinal())){
				instructPositionUpdate();
			} else {
				gateway.notifyFailure(ResponseCode.FAILURE_NO_OUTDOOR_POSITIONING_AVAILABLE, "You cant enable outdoorpositioing if you dont have valid user. Please login first");
				_stop();
			}
		}
	}
	
	/**
	 * Stops the location service and cancels the pending alarm, so that no timer keeps running.
	 */
	private void _stop() {
		running = false;
		Log.i(TAG, "_stop");
		stopLocationUpdate();
		cancelPositionUpdate();
	}
	
	/**
	 * Only saves the preference; outdoor positioning begins on the next qualifying status message
	 * in onMessage, not here.
	 */
	public void enable() {
		Log.i(TAG, "enable");
		ServiceHelper.getDataService().savePreference(OUTDOOR_POSITIOING_ENABLED_KEY, true);
	}
	
	public void disable() {
		Log.i(TAG, "disable");
		ServiceHelper.getDataService().savePreference(OUTDOOR_POSITIOING_ENABLED_KEY, false);
		_stop();
	}

	private void instructPositionUpdate() {
		Log.i(TAG, "instructPositionUpdate");
		// The interval is read anew each time, so a new setUpdateInterval value takes effect from
		// the next scheduled alarm; RTC_WAKEUP wakes the device for it.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()  + getUpdateInterval(), getAlarmIntent());
	}
	
	private void cancelPositionUpdate() {
		alarms.cancel(getAlarmIntent());
	}
	
	private PendingIntent getAlarmIntent() {
		// The same request code and action are used every time, so cancelPositionUpdate matches
		// the pending alarm, and setting a new alarm with it replaces the old one instead of
		// adding a second.
		return PendingIntent.getBroadcast(context, 0, new Intent("Alarm"), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Set the update interval in milliseconds. 
	 * Default and minimum is 5000. 
	 * 
	 * @param updateInterval the update interval in milliseconds
	 */
	public void setUpdateInterval(long updateInterval) {
		// Too-low values are reported but still saved, clamped up: 2000 stores 5000, while 8000
		// stores 8000.
		if (updateInterval < MINIMUM_UPDATE_INTERVAL) {
			gateway.notifyFailure(ResponseCode.FAILURE_OUTDOOR_POSITIONING_INTERVAL_TOO_LOW,"MINIMUM_UPDATE_INTERVAL is "+MINIMUM_UPDATE_INTERVAL);
		}
		ServiceHelper.getDataService().savePreference(UPDATE_INTERVAL_KEY, Math.max(updateInterval, MINIMUM_UPDATE_INTERVAL));
	}

	/**
	 * Return the update interval in milliseconds.
	 * Default is 5000. 
	 * 
	 * @return the update interval in milliseconds.
	 */
	public long getUpdateInterval() {
		return ServiceHelper.getDataService().loadPreference(UPDATE_INTERVAL_KEY, DEFAULT_UPDATE_INTERVAL);
	}
	
	public boolean isEnabled() {
		return ServiceHelper.getDataService().loadPreference(OUTDOOR_POSITIOING_ENABLED_KEY, DEFAULT_ENABLED);
	}

	@Override
	public void onMessage(BlulocApi api, Message msg, boolean firstTime) {
		if(msg.getCode().equals(ResponseCode.INFO_LOCATION_UPDATE)) {
			FELocation location = (FELocation) msg.getData();
			// An indoor fix makes outdoor positioning unneeded, so the count starts over and the
			// chain stops.
			if (location.isIndoorLocation()) {
				scanCountSinceLastIndoorLocationUpdate = 0;
				_stop();
			}
		}
		
		if (msg.getCode().equals(ResponseCode.INFO_NEW_OVERALL_STATUS) && firstTime) {
			scanCountSinceLastIndoorLocationUpdate++;
			// All three must hold: at least three statuses, recent movement and the enabled
			// preference.
			if (scanCountSinceLastIndoorLocationUpdate >= 3) {
				if (ServiceHelper.getMotionDetectorService().wasMoving()) {
					if (isEnabled()) {
						_start();
					}
				}
			}
		}
	}
	
	@Override
	public void onStatusGained(BlulocApi api, SdkStatus status, boolean firstTime) {

	}

	@Override
	public void onStatusRevoked(BlulocApi api, SdkStatus status, boolean firstTime) {
		// Losing scanning stops the alarm chain and the service; only onMessage can start them
		// again.
		if(status.equals(SdkStatus.Scanning)) {
			_stop();
		}
	}
	
	private void startLocationUpdate() {
		context.startService(new Intent(context, UpdateLocation.class));
	}
	
	private void stopLocationUpdate() {
		context.stopService(new Intent(context, UpdateLocation.class));
	}
	
	
	public void addObserver(Observer observer) {
		this.observer = observer;
	}
	
	public class AlarmReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // An alarm delivered after _stop is ignored, which ends the chain.
            if (running) {
                startLocationUpdate();
    			// Rescheduling here is what makes the single alarm repeat.
    			instructPositionUpdate();
            }
        }
    }
	
	public class LocationReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = (Location) intent.getParcelableExtra("location");
            FELocation feLocation = new FELocation(false);
            feLocation.setLatitude(location.getLatitude());
            feLocation.setLongitude(location.getLongitude());
            // An Android Location has no floor, so Integer.MAX_VALUE is stored in its place.
            feLocation.setFloor(Integer.MAX_VALUE);
            Value<FELocation> value = new Value<FELocation>(FELocation.class, feLocation);
            // The observable argument is null; the observer receives only the wrapped location.
            observer.update(null, value);
        }
    }

}
