package com.almefen.bluloc.sdk;

import com.almefen.bluloc.sdk.bluetooth.BlePeriodicalScanner;
import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.services.AnalyticsService;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.core.BackgroundService;
import com.almefen.bluloc.sdk.services.motion.MotionDetector;
import com.almefen.bluloc.sdk.services.motion.MotionDetectorController;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;

import java.util.List;

/**
 * Every call that reaches the service or its settings first runs checkApiReady and throws until
 * API_READY is fulfilled. Listener registration, the two resend methods and isScanning skip that
 * check.
 */
public abstract class AbstractBlulocApi implements BackgroundServiceConnection.IBackgroundServiceConnectionListener {
	
	protected String title;
	protected String subtitle;
	protected int icon;
	protected Class mainClass;
	
	/**
	 * Stays null until a subclass constructor assigns it. Every gateway call here dereferences it
	 * without a null check.
	 */
	protected Gateway gateway = null;
	/**
	 * Assigned only in onServiceConnected and never cleared here. Calls that use it rely on
	 * checkApiReady rather than a null check.
	 */
	protected BackgroundService backgroundService;
	
	/**
	 * Register a listener in order to retrieve important information. See
	 * JavaDoc: {@link Gateway.IGatewayListener}
	 * 
	 * @param listener
	 */
	public void registerGatewayListener(Gateway.IGatewayListener listener) {
		// No readiness check here. Listeners must be registered before API_READY is gained,
		// because its arrival is announced through them.
		gateway.addListener(listener);
	}
	
	/**
	 * Unregsiter the provided {@link Gateway.IGatewayListener}
	 * 
	 * @param listener
	 */
	public void unregisterGatewayListener(Gateway.IGatewayListener listener) {
		gateway.removeListener(listener);
	}
	
	/**
	 * Refreshes the data. Triggers a loading of the full data from the server
	 * and notifies all concrete modules (e.g. POIManager, MessageManager,
	 * ShoppingListManager) that the data changed. See JavaDoc:
	 * {@link Gateway.IGatewayListener}
	 * 
	 */
	public void updateData() {
		checkApiReady();
		backgroundService.updateData();
	}
	
	/**
	 * Start scanning in order to discover POIs and Hotspots.
	 * 
	 */
	public void startScan() {
		checkApiReady();
		backgroundService.startScan();
	}
	
	/**
	 * Stop scanning for POIs and Hotspots. Scanning will be automatically
	 * stopped if {@link BackgroundService} leaves background state.
	 * 
	 */
	public void stopScan() {
		checkApiReady();
		backgroundService.stopScan();
	}
	
	/**
	 * Send all messages which are currently available as message model.
	 */
	public void resendCurrentMessages() {
		// No readiness check, so onServiceConnected can call this right after init.
		gateway.resendCurrentMessages();
	}
	
	/**
	 * Send the current state objects, e.g. isGuideActive, isScanning,
	 * positionResult, locale, autoFind, messages, shoppinglist, badge, POIs
	 */
	public void resendCurrentState() {
		gateway.resendCurrentState();
	}
	
	/**
	 * Starts a route search in a background thread
	 * 
	 * @param start
	 *            Start point for the route.
	 * @param destination
	 *            End point for the route.
	 */
	public void navigateAsync(FELocation start, FELocation destination) {
		checkApiReady();
		// The gateway is handed over so the background search has a target for its result.
		backgroundService.navigateAsync(start, destination, gateway);
	}
	
	/**
	 * Calculates a route directly and returns, when the route is found, the
	 * list of nodes on the route.
	 * 
	 * @param start
	 *            Start point for the route.
	 * @param destination
	 *            End point for the route.
	 * @return
	 */
	public List<FELocation> navigate(FELocation start, FELocation destination) {
		checkApiReady();
		return backgroundService.navigate(start, destination);
	}
	
	/**
	 * clear all user related messages on the server and remove them from the
	 * local list. This is like deleting all messages.
	 */
	public void clearMessages() {
		checkApiReady();
		gateway.clearMessages();
	}
	
	/**
	 * confirm a user action (only important for paid queues)
	 * 
	 * @param deviceAction
	 */
	public void confirmAction(FEDeviceAction deviceAction) {
		checkApiReady();
		// The analytics service is looked up on every call; nothing is cached here.
		ServiceHelper.getAnalyticsService().confirmAction(deviceAction);
	}
	
	/**
	 * Sets the sphere name and the app key. The sphere name and app key will be
	 * cached in {@link SharedPreferences}
	 * 
	 * @param sphereName
	 * @param appKey
	 */
	public void setSphereNameAndAppKey(String sphereName, String appKey) {
		checkApiReady();
		backgroundService.setSphereNameAndAppKey(sphereName, appKey);
	}
	
	/**
	 * Manually sets the sphere name, app key and the basic authentication
	 * values. Calling this method disables the autodetection of the user account
	 * via the sphere code.
	 * 
	 * @param sphereName
	 * @param appKey
	 * @param userToken
	 */
	public void setSphereNameAppKeyAndUserToken(String sphereName, String appKey,
			String userToken) {
		checkApiReady();
		backgroundService.setSphereNameAppKeyAndUserToken(sphereName, appKey, userToken);
	}
	
	/**
	 * Returns the server host.
	 * 
	 * @return host
	 */
	public String getServer() {
		checkApiReady();
		return ServiceHelper.getConnectionService().getServer();
	}
	
	/**
	 * Returns the app key.
	 * 
	 * @return key
	 */
	public String getAppKey() {
		checkApiReady();
		return ServiceHelper.getConnectionService().getAppKey();
	}
	
	/**
	 * Return the account name (aka sphere name).
	 * 
	 * @return name
	 */
	public String getSphereName() {
		checkApiReady();
		return ServiceHelper.getConnectionService().getSphereName();
	}
	
	/**
	 * Returns the basic authentication user token.
	 * 
	 * @return
	 */
	public String getUserToken() {
		checkApiReady();
		// Only element 0, the token, is returned; the other entries of the array are dropped.
		return ServiceHelper.getConnectionService().loadUserTokenAndPassword()[0];
	}
	
	/**
	 * Returns the basic authentication user token from the config instance which
	 * contains the provided app key and sphere name.
	 * 
	 * @return userToken
	 */
	public String getUserToken(String server, String sphereName, String appKey) {
		checkApiReady();
		return ServiceHelper.getConnectionService().loadUserTokenAndPassword(
				server, sphereName, appKey)[0];
	}
	
	/**
	 * Enables or disables the snapping of the calculated path to the underlying
	 * navigation graph of the venue.
	 * 
	 * @param enabled
	 */
	public void setPathSnappingEnabled(boolean enabled) {
		checkApiReady();
		ServiceHelper.getPositioningService().setPathSnappingEnabled(enabled);
	}
	
	/**
	 * Returns true, if the automatic snapping is enabled. If the value changes,
	 * the latest location will be snapped and the gateway will send a
	 * locationResult or relocalisationResult to the JavaScript thread.
	 * 
	 * @return enabled
	 */
	public boolean isPathSnappingEnabled() {
		checkApiReady();
		return ServiceHelper.getPositioningService().isPathSnappingEnabled();
	}
	
	/**
	 * If motion detection is enabled, the beacon measurement values will only be
	 * averaged if the motion detector identifies the user as moving. In
	 * particular, the device must be moved for about one second - or keep moving
	 * - in order to be recognized as moving. Otherwise the device is considered
	 * being non-moving.
	 * 
	 * @param enabled
	 */
	public void setMotionDetectionEnabled(boolean enabled) {
		checkApiReady();
		// A static call, so the setting is held by the class and not per API instance.
		MotionDetectorController.setEnabled(enabled);
	}
	
	/**
	 * Returns true, if the beacon measurements are only averaged if the motion
	 * detector in the libary detects movement of the mobile device. see
	 * {@link #setMotionDetectionEnabled(boolean)}
	 * 
	 * @return enabled
	 */
	public boolean isMotionDetectionEnabled() {
		checkApiReady();
		return MotionDetectorController.isEnabled();
	}
	
	/**
	 * Sets at which motion value the user is considered to move or to stand
	 * still. Slow moves call for a lower threshold value, long and sharp moves
	 * for a higher one.
	 * 
	 * @param threshold
	 */
	public void setMotionDetectionThreshold(double threshold) {
		checkApiReady();
		// A static call; the threshold applies to every API instance alike.
		MotionDetector.setThreshold(threshold);
	}
	
	/**
	 * Returns the motion threshold of the motion detector. see
	 * {@link #setMotionDetectionThreshold(double)}
	 * 
	 * @return
	 */
	public double getMotionDetectionThreshold() {
		checkApiReady();
		return MotionDetector.getThreshold();
	}
	
	/**
	 * If enabled, it is assumed, that the user is always located nearby one POI.
	 * This can be useful in stores, museums or malls. In this case BluLoc
	 * calculates the minimum euclidian distance between the current location and
	 * all POIs located on the current floor. If the calculated distance exceeds
	 * the threshold specified in
	 * {@link #setLimitToDistanceThreshold(double threshold)}, the POI interval
	 * is triggered anyway.
	 * 
	 * @param value
	 */
	public void setLimitToDistanceEnabled(boolean value) {
		checkApiReady();
		ServiceHelper.getPositioningService().setLimitToDistanceEnabled(value);
	}
	
	/**
	 * Returns true, if only POIs in a distance smaller than the specified
	 * maximum are triggered. see
	 * {@link #setLimitToDistanceEnabled(boolean value)}
	 * 
	 * @return enabled
	 */
	public boolean isLimitToDistanceEnabled() {
		checkApiReady();
		return ServiceHelper.getPositioningService().isLimitToDistanceEnabled();
	}
	
	/**
	 * If this limit is activated, POIs are only triggered if the distance to the
	 * POI is below the specified maximum distance. Please make sure to calibrate
	 * your location using the calibration tool first.
	 * 
	 * @param threshold
	 */
	public void setLimitToDistanceThreshold(double threshold) {
		checkApiReady();
		ServiceHelper.getPositioningService().setLimitToDistanceThreshold(threshold);
	}
	
	/**
	 * For details, see {@link #setLimitToDistanceThreshold(double)}. The unit of
	 * this value is the same as the unit used for the bluloc coordinates in the
	 * tool of the dashboard.
	 * 
	 * @return threshold
	 */
	public double getLimitToDistanceThreshold() {
		checkApiReady();
		return ServiceHelper.getPositioningService().getLimitToDistanceThreshold();
	}
	
	/**
	 * Returns true, if BluLoc collects and uploads anonymous statistical data to
	 * the server.
	 * 
	 * @return enabled
	 */
	public boolean isAnalyticsEnabled() {
		checkApiReady();
		return AnalyticsService.isAnalyticsEnabled();
	}
	
	/**
	 * If true, BluLoc collects and sends statistical data to the server.
	 * 
	 * @param value
	 */
	public void setAnalyticsEnabled(boolean value) {
		checkApiReady();
		// A static call on AnalyticsService; the flag is shared by all API instances.
		AnalyticsService.setAnalyticsEnabled(value);
	}
	
	/**
	 * If true, the battery state of the holding mobile device is
	 * sent to the server each time the relocalisation thread runs.
	 * 
	 * @param value
	 */
	public void setSendBatteryStatesEnabled(boolean value) {
		checkApiReady();
		AnalyticsService.setSendBatteryStatesEnabled(value);
	}
	
	/**
	 * Returns the time span in milliseconds which is waited after every scan
	 * activity.
	 * 
	 * @return scan period
	 */
	public long getScanningPeriod() {
		checkApiReady();
		return BlePeriodicalScanner.getScanPeriod();
	}
	
	/**
	 * Sets the time span in milliseconds which is waited after every scan
	 * activity.
	 * 
	 * @param scanPeriod
	 */
	public void setScanningPeriod(long scanPeriod) {
		checkApiReady();
		// A static call, so the period applies to every API instance. The value is in
		// milliseconds.
		BlePeriodicalScanner.setScanPeriod(scanPeriod);
	}
	
	/**
	 * Returns true, if the {@link BackgroundService} is currently scaning for
	 * POIs and Hotspots.
	 * 
	 * @return
	 */
	public boolean isScanning() {
		// Reads the Scanning dependency directly and never throws the readiness exception.
		return DependencyManager.getInstance().isDependencyFullfilled(SdkStatus.Scanning.ordinal());
	}
	
	@Override
	public void onServiceConnected(BackgroundService backgroundService) {
		this.backgroundService = backgroundService;
		// The order matters: the field is set and BackgroundServiceStarted is marked before init.
		// State and messages are resent only after init, so listeners receive the initialised
		// state.
		DependencyManager.getInstance().addFulfilledDependency(SdkStatus.BackgroundServiceStarted.ordinal());
		
		backgroundService.init(gateway, title, subtitle, icon, mainClass);
		
		resendCurrentState();
		resendCurrentMessages();
	}
	
	/**
	 * Nothing is done here. backgroundService keeps the last reference after a disconnect.
	 */
	@Override
	public void onServiceDisconnected(BackgroundService backgroundService) {
	}
	
	/**
	 * Dependencies are keyed by SdkStatus ordinals, so reordering that enum changes which status
	 * is checked. The exception is unchecked and is raised on every guarded call before readiness.
	 */
	protected void checkApiReady() {
		if (!DependencyManager.getInstance().isDependencyFullfilled(SdkStatus.API_READY.ordinal()))
			throw new RuntimeException(
					"Api is not ready yet. Please make sure SdkStatus.APIReady was gained before. (see JavaDoc: Gateway.IGatewayListener.onStatusGained)");
	}
}
