package com.almefen.bluloc.sdk.receiver.broadcast;

import android.content.Intent;

import com.almefen.bluloc.sdk.ble.intern.BleError;
import com.almefen.bluloc.sdk.model.BlDeviceAction;
import com.almefen.bluloc.sdk.model.BlulocLocation;
import com.almefen.bluloc.sdk.services.SetupError;
import com.almefen.bluloc.sdk.services.android.OverallScanResult;

import java.util.List;

/**
 * The {@link IBlulocBroadcastReceiver} is an interface that models the methods of a broadcast receiver for bluloc actions.
 * Implementing this interface as a broadcast receiver hence gives access to the bluloc specific methods. 
 * Look up the javadocs of each method for further information.
 * To use the interface as a broadcast receiver, add it to your androidmanifest file as in the following example:

 <pre>
 *    {@code
        <receiver android:name=".blulocSchoolSdkExample.MyBroadcastReceiver">
            <intent-filter>
                <action android:name="com.almefen.bluloc.sdk.serviceMessages" >

                </action>
            </intent-filter>
        </receiver>
 *    }
 *    </pre>
 *    
 *    Also a standart implementation is included called {@link AbstractBlulocReceiver}.
 *    
 */
@Deprecated
public interface IBlulocBroadcastReceiver {

	/**
	 * Receives the device actions carried by a broadcast.
	 */
	void actionReceived(List<BlDeviceAction> deviceActions);

    /**
     * Called when the system encountered an unknown message from the background-service
     */
	void unknownMessage(Intent intent);

    /**
     * Called when the foreground service has been stopped
     */
	void serviceStopped();
	
	/**
	 * Called if a update request from the server was successfull.
	 */
	void updateSucceeded();
	
	/**
	 * Called if a update request from the server failed.
	 */
	void updateFailed();
	
	/**
	 * Called when scanning could not be started because the SDK is not set up.
	 */
	void scanStartFailedSdkNotSetup();

	void serviceAlreadyRunning();
	
	void setupSucceeded();
	
	/**
	 * The SetupError gives the reason setup failed.
	 */
	void setupFailed(SetupError error);

    /**
     * Called when the location of the devices changed
     * @param blulocLocation holds the longitude/latitude of the new user location webservice/locator.
     */
	void locationReceived(BlulocLocation blulocLocation);
	
	/**
	 * Receives the OverallScanResult of a scan.
	 */
	void overallScanResultReceived(OverallScanResult overallScanResult);

    /**
     * Will be called when check on Bluetooth initialization fails because of missing permissions, etc.
     * Handle this error to gain access again to bluetooth if it is disabled
     * @param bleError enumeration that tells what went wrong
     */
    void onBleInitializationFailed(BleError bleError);

}
