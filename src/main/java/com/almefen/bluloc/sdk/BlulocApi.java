package com.almefen.bluloc.sdk;

import android.content.Context;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.model.FECustomAnalyticsType;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.services.ServiceHelper;

import java.util.Map;

/**
 * Unlike the base class, the methods added here do not call checkApiReady, so they run even before
 * API_READY.
 */
public class BlulocApi extends AbstractBlulocApi {
		
	public BlulocApi(Context context, Class mainClass) {
		// Uses no notification title or subtitle and an icon value of -1.
		this(context, null, null, -1, mainClass);
	}
	
	/**
	 * Creates a new instance of the API using the settings from
	 * {@link BaseSettings}.
	 * 
	 * @param context
	 *            application context is needed (force closes otherwise)
	 * @param title
	 *            title which will be displayed as notification
	 * @param subtitle
	 *            subtitle which will be displayed as notification
	 * @param icon
	 *            icon to better identify the notification
	 * @param mainClass
	 *            the activityClass, which will be opened, if you click on the
	 *            notification
	 * 
	 *            Must contain the line: <service android:name=
	 *            "com.almefen.bluloc.sdk.services.core.BackgroundService" android:exported="false"/>
	 *            
	 */
	public BlulocApi(Context context, String title, String subtitle, int icon, Class mainClass) {
		// The gateway must exist before connect, because onServiceConnected passes it into init
		// and a failure below is reported through it.
		gateway = new Gateway(context, this);
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
		this.mainClass = mainClass;
		
		boolean serviceBound = new BackgroundServiceConnection().connect(context, this);
		// false means startService found no service component, which is reported as a manifest
		// failure.
		if(!serviceBound) {
			gateway.notifyFailure(ResponseCode.FAILURE_ANDROID_MANIFEST, "You forgot to declare the bluloc-service at AndroidManfiest.xml (necassary since API 2.0) Please at this line at AndroidManifest.xml: <serviceandroid:name=\"com.almefen.bluloc.sdk.services.core.BackgroundService\" android:exported=\"false\"/>");
		}
	}
	
	/**
	 * Enables or disables the positioning of the user outdoor. If outdoor
	 * positioning is enabled and the user leave the venue, the library will set
	 * the location of the user to a determined place outdoor. Navigation
	 * interrupts permanent as long as the user is in the GPS range.
	 * 
	 * @param enabled
	 */
	public void setOutdoorPositioningEnabled(boolean enabled) {
		// No readiness check; the positioning service is used directly.
		ServiceHelper.getPositioningService().setOutdoorPositioningEnabled(enabled);
	}
	
	/**
	 * Returns true, if the app localizes users via their GPS coordinates when
	 * they are outdoor. see {@link #setOutdoorPositioningEnabled(boolean)}
	 * 
	 * @return enabled
	 */
	public boolean isOutdoorPositioningEnabled() {
		return ServiceHelper.getPositioningService().isOutdoorPositioingEnabled();
	}
	
	/**
	 * Sets the time interval in ms for the outdoor localization function
	 * {@link #setOutdoorPositioningEnabled(boolean)}
	 * 
	 * @param updateInterval
	 */
	public void setOutdooPositioningInterval(long updateInterval) {
		ServiceHelper.getPositioningService().setOutdooPositioingInterval(updateInterval);
	}
	
	/**
	 * Returns the time interval in ms for the outdoor localization function.
	 * 
	 * @return last time interval
	 */
	public long getOutdoorPositioningInterval() {
		return ServiceHelper.getPositioningService().getOutdoorPositioningInterval();
	}
	
	/**
	 * sends custom analytics parameter which depend on the definition of the
	 * user.
	 * 
	 * @param parameters
	 */
	public void freeAnalytics(Map<String, Object> parameters) {
		// The map is passed through unchanged.
		ServiceHelper.getAnalyticsService().sendFreeAnalytics(parameters);
	}
	
	/**
	 * triggers non default: like atDestination, arrivedAtPoi, passedByPOI
	 * 
	 * @param deviceAction
	 * @param type
	 */
	public void customAction(FEDeviceAction deviceAction, FECustomAnalyticsType type) {
		
		ServiceHelper.getAnalyticsService().customAction(deviceAction, type);
	}
}
