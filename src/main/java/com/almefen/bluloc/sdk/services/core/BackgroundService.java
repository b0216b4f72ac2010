/*
 * Android Service that hosts the SDK and drives setup, login, data loading and scanning through
 * ServiceHelper and the task worker. onStartCommand registers and starts the SDK services, and
 * init must follow it: init fetches those services to hand them the gateway, creates the
 * connectivity helpers and marks API_READY. startScan, configuration and updates depend on that
 * state. Progress is shared as fulfilled statuses in DependencyManager, which this service listens
 * to. On those changes it shows or removes an ongoing notification for Scanning, stops scanning
 * when Bluetooth is lost and reloads data when Internet returns during a scan. Clients bind
 * through ServiceBinder to call the public methods directly.
 */
package com.almefen.bluloc.sdk.services.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.almefen.bluloc.sdk.bluetooth.BlePeriodicalScanner;
import com.almefen.bluloc.sdk.bluetooth.IBleScannerListener;
import com.almefen.bluloc.sdk.bluetooth.storage.BleHolder;
import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.model.intern.FEDeviceUser;
import com.almefen.bluloc.sdk.services.AnalyticsService;
import com.almefen.bluloc.sdk.services.BluetoothAccessService;
import com.almefen.bluloc.sdk.services.ConnectionService;
import com.almefen.bluloc.sdk.services.DataService;
import com.almefen.bluloc.sdk.services.InternetAccessService;
import com.almefen.bluloc.sdk.services.MotionDetectorService;
import com.almefen.bluloc.sdk.services.NavigationService;
import com.almefen.bluloc.sdk.services.PositioningService;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.TaskWorkerService;
import com.almefen.bluloc.sdk.services.tasks.LoadAllDataTask;
import com.almefen.bluloc.sdk.services.tasks.LoadPersitedDataTask;
import com.almefen.bluloc.sdk.services.tasks.LoadServerVersion;
import com.almefen.bluloc.sdk.utils.CommonUtils;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.dependencies.IDependencyChangedListener;
import com.almefen.matooi.client.service.ServiceManager;
import com.almefen.matooi.client.service.ServiceManagerException;
import com.almefen.matooi.client.util.logging.ConsolePublisher;
import com.almefen.matooi.client.util.logging.Log;

import java.util.List;
import java.util.Map;

public class BackgroundService extends Service implements IBleScannerListener, IDependencyChangedListener {
    public static final String TAG = BackgroundService.class.getSimpleName();
    /**
     * Set in init; every gateway notification here needs init to have run first.
     */
    private Gateway gateway;

    private InternetAccessService internetAccessService;
    private BluetoothAccessService bluetoothAccessService;
    private BlePeriodicalScanner blePeriodicalScanner;
    private FingerprintProcessor fingerprintProcessor;

    /**
     * Notification content from init; the Scanning notification is shown only when title and
     * subtitle are non-null and icon is not -1.
     */
    private String title;
    private String subtitle;
    private int icon;
    private Class mainClass;

    /**
     * Each instance registers itself with the DependencyManager singleton, until onDestroy.
     */
    public BackgroundService() {
        // Adds a console publisher each time an instance is constructed.
        Log.addPublisher(new ConsolePublisher("Bluloc"));

        DependencyManager.getInstance().addDependenciesChangedListener(this);
    }

    public void navigateAsync(FELocation start, FELocation destination, Gateway gateway) {
        ServiceHelper.getNavigationService().navigateAsync(start, destination, gateway);
    }

    public List<FELocation> navigate(FELocation start, FELocation destination) {
        return ServiceHelper.getNavigationService().navigate(start, destination);
    }


    //-------------------------------------------
    // Scanning
    //-------------------------------------------

    public void startScan() {
        // If Scanning is already fulfilled, the current state is re-sent instead of starting
        // again. A failed configuration check notifies the gateway itself and skips the rest.
        if (!DependencyManager.getInstance().isDependencyFullfilled(SdkStatus.Scanning.ordinal())) {
            if(checkSphereNameAndAppkey()) {
                // Pending tasks are dropped before login and data tasks are queued again.
                ServiceHelper.getTaskWorkerService().cancelAllTasks();
                verifyUser(gateway);
                loadData(gateway);
                // A missing Bluetooth connection is only reported; the periodic scan is still
                // started. Uses bluetoothAccessService directly, so init must have run.
                if (!bluetoothAccessService.hasBluetoothConnection()) {
                    gateway.notifyFailure(ResponseCode.FAILURE_BLE, "No bluetooth-connection, please turn on your bluetooth!");
                }
                ServiceHelper.getTaskWorkerService().startPeriodicalScan(gateway);
            }
        } else {
            gateway.resendCurrentState();
            gateway.notifyInfo(ResponseCode.INFO_WAS_ALREADY_SCANNING, "Was already scanning", null);
        }
    }

    public void stopScan() {
        // Only removes the Scanning status; this service reacts to the removal by cancelling its
        // notification.
        DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.Scanning.ordinal());
    }

    @Override
    public void onScanFinished(Map<String, BleHolder> scanData) {
        // Called by the BlePeriodicalScanner created in init, which gets this service as its
        // listener; the raw BLE holders are converted to fingerprints first.
        fingerprintProcessor.process(gateway, CommonUtils.convertToMapOfFingerprints(scanData));
    }

    private void verifyUser(final Gateway gateway) {
        String[] userTokenAndPassword = ServiceHelper.getConnectionService().loadUserTokenAndPassword();
        FEDeviceUser currentUser = ServiceHelper.getConnectionService().loadCurrentUser();

        // Without a stored user: register when both token and password are empty, otherwise log
        // in; a missing internet connection is reported but the task is still queued.
        if (currentUser == null) {
            if(!internetAccessService.hasInternetConnection()) {
                this.gateway.notifyFailure(ResponseCode.FAILURE_INTERNET, "No internet-connection, please make sure you have a valid internet-connection!");
            }
            if (TextUtils.isEmpty(userTokenAndPassword[0]) && TextUtils.isEmpty(userTokenAndPassword[1])) {
                ServiceHelper.getTaskWorkerService().register(gateway);
            } else {
                ServiceHelper.getTaskWorkerService().login(gateway, userTokenAndPassword[0], userTokenAndPassword[1]);
            }
        } else {
            // With a stored user, LoggedIn is marked at once from persisted data, and login still
            // runs to refresh the session.
            DependencyManager.getInstance().addFulfilledDependency(SdkStatus.LoggedIn.ordinal());
            ServiceHelper.getTaskWorkerService().login(gateway, userTokenAndPassword[0], userTokenAndPassword[1]);
            if(!internetAccessService.hasInternetConnection()) {
                this.gateway.notifyInfo(ResponseCode.WARN_NO_INTERNET_BUT_PRESISTANT_DATA, "No internet-connection but valid persistant data found. Please make sure you have a valid internet-connection, to have all functionality!", null);
            }
        }
    }

    private void loadData(Gateway gateway) {
        // All three tasks are handed to the task worker in this order.
        ServiceHelper.getTaskWorkerService().execute(new LoadServerVersion(gateway));
        ServiceHelper.getTaskWorkerService().execute(new LoadPersitedDataTask(gateway));
        ServiceHelper.getTaskWorkerService().execute(new LoadAllDataTask(gateway));
    }

    public void updateData() {
        ServiceHelper.getTaskWorkerService().execute(new LoadAllDataTask(gateway));
        // The load task is queued either way; before init hasInternetConnection returns false, so
        // this failure is reported.
        if (!hasInternetConnection()) {
            gateway.notifyFailure(ResponseCode.FAILURE_INTERNET,"Currently there is no internet connection! The Update will be done, as soon as internet is available.");
        }
    }

    public void setSphereNameAndAppKey(String spherename, String appKey) {
        String server = ServiceHelper.getConnectionService().getServer();
        // Looks up the stored token for this server, sphere and app key, then applies the
        // configuration with it.
        String[] userTokenAndPassword = ServiceHelper.getConnectionService().loadUserTokenAndPassword(server, spherename, appKey);
        setSphereNameAppKeyAndUserToken(spherename, appKey, userTokenAndPassword[0]);
    }

    public void setSphereNameAppKeyAndUserToken(String spherename, String appKey, String userToken) {
        // first trim the sphereName and appKey => no spaces are allowed before or after the spherename
        spherename = spherename.trim();
        appKey = appKey.trim();

        // Ignored until init has marked API_READY. Setup then follows whether both values are
        // non-empty, LoggedIn follows whether a user is stored, and data listeners are notified
        // last.
        if (DependencyManager.getInstance().isDependencyFullfilled(SdkStatus.API_READY.ordinal())) {
            ServiceHelper.getConnectionService().setSphereNameAndAppKey(spherename, appKey);
            ServiceHelper.getConnectionService().saveUserTokenAndPassword(userToken, spherename);
            if (checkSphereNameAndAppkey()) {
                DependencyManager.getInstance().addFulfilledDependency(SdkStatus.Setup.ordinal());
            } else {
                DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.Setup.ordinal());
            }
            if (ServiceHelper.getConnectionService().loadCurrentUser() != null) {
                DependencyManager.getInstance().addFulfilledDependency(SdkStatus.LoggedIn.ordinal());
            } else {
                DependencyManager.getInstance().removeFulfilledDependency(SdkStatus.LoggedIn.ordinal());
            }
            ServiceHelper.getDataService().notifyOnModelChanged();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Services are registered and started only while API_READY is not yet fulfilled.
        if (!DependencyManager.getInstance().isDependencyFullfilled(SdkStatus.API_READY.ordinal())) {
            try {
                ServiceManager.getInstance().registerService(new AnalyticsService(this));
                ServiceManager.getInstance().registerService(new ConnectionService(this));
                ServiceManager.getInstance().registerService(new DataService(this));
                ServiceManager.getInstance().registerService(new NavigationService());
                ServiceManager.getInstance().registerService(new MotionDetectorService(this));
                ServiceManager.getInstance().registerService(new PositioningService(this));
                ServiceManager.getInstance().registerService(new TaskWorkerService());

                ServiceManager.getInstance().startAllServices();
            } catch (ServiceManagerException e) {
                e.printStackTrace();
            }
        }
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Balances the listener registration made in the constructor.
        DependencyManager.getInstance().removeDependenciesChangedListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder holding this instance.
        return new ServiceBinder(this);
    }

    public class ServiceBinder extends Binder {
        private BackgroundService service;

        public ServiceBinder(BackgroundService backgroundService) {
            service = backgroundService;
        }

        public BackgroundService getService() {
            return service;
        }
    }

    private boolean hasInternetConnection() {
        // Returns false before init, when the helper is still null.
        return internetAccessService != null ? internetAccessService.hasInternetConnection() : false;
    }

    private boolean hasBluetoothConnection() {
        return bluetoothAccessService != null ? bluetoothAccessService.hasBluetoothConnection() : false;
    }

    private boolean checkSphereNameAndAppkey() {
        String savedSphereName = ServiceHelper.getConnectionService().getSphereName();
        String savedAppKey = ServiceHelper.getConnectionService().getAppKey();

        boolean ready = true;
        // A null or empty sphere name or app key reports FAILURE_CONFIGURATION through the
        // gateway.
        if(savedSphereName == null || savedSphereName.length() ==0 || savedAppKey == null || savedAppKey.length() == 0) {
            gateway.notifyFailure(ResponseCode.FAILURE_CONFIGURATION, "Spherename and Appkey must be set!!!");
            ready = false;
        }
        return ready;
    }

    //-------------------------------------------
    // if app is in background -- shows message that SDK is running
    //-------------------------------------------

    public void init(Gateway gateway, String title, String subtitle, int icon, Class mainClass) {
        this.gateway = gateway;

        // Helpers are created on every init call and replace any earlier ones.
        internetAccessService = new InternetAccessService(this);
        bluetoothAccessService = new BluetoothAccessService(this);
        blePeriodicalScanner = new BlePeriodicalScanner(this.gateway, this, this);
        fingerprintProcessor = new FingerprintProcessor();


        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.mainClass = mainClass;

        ((ConnectionService) ServiceManager.getInstance().getServiceByName(ConnectionService.NAME)).init(this.gateway);
        ((AnalyticsService) ServiceManager.getInstance().getServiceByName(AnalyticsService.NAME)).init(this.gateway);
        ((PositioningService) ServiceManager.getInstance().getServiceByName(PositioningService.NAME)).init(this.gateway);

        // Marked last, after the three services have received the gateway, because
        // setSphereNameAppKeyAndUserToken and onStartCommand check this status.
        DependencyManager.getInstance().addFulfilledDependency(SdkStatus.API_READY.ordinal());
    }

    @Override
    public void onConnectionDependenciesAdded(Integer status, boolean changed) {

        android.util.Log.d(TAG, "onConnectionDependenciesAdded: " + SdkStatus.valueOf(status.intValue()));

        // When scanning starts, an ongoing notification with ID 0 is posted; tapping it opens
        // mainClass when one was given.
        if (SdkStatus.valueOf(status.intValue()) == SdkStatus.Scanning) {
            if (title != null && subtitle != null && icon != -1) {
                Notification.Builder mBuilder = new Notification.Builder(this).setContentTitle(title).setSmallIcon(icon).setOngoing(true).setContentText(subtitle);
                // Creates an Intent for the Activity
                if (mainClass != null) {
                    mBuilder = mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, mainClass), PendingIntent.FLAG_UPDATE_CURRENT));
                }
                // Posts the notification (ID: 0)
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.notify(0, mBuilder.build());
            }
        }

        // When Internet returns while scanning, data is reloaded.
        if (SdkStatus.valueOf(status.intValue()) == SdkStatus.Internet) {
            if (DependencyManager.getInstance().isDependencyFullfilled(SdkStatus.Scanning.ordinal())) {
                updateData();
            }
        }
    }

    @Override
    public void onConnectionDependenciesRemoved(Integer status, boolean changed) {

        android.util.Log.d(TAG, "onConnectionDependenciesRemoved: " + SdkStatus.valueOf(status.intValue()));
        // Losing Bluetooth ends scanning by removing the Scanning status.
        if (SdkStatus.valueOf(status.intValue()) == SdkStatus.Bluetooth) {
            stopScan();
        }

        // Removes the ID 0 notification posted when Scanning was added.
        if (SdkStatus.valueOf(status.intValue()) == SdkStatus.Scanning) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancel(0);
        }
    }
}
