package com.application.viprewards.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almefen.bluloc.sdk.BlulocApi;
import com.almefen.bluloc.sdk.gateway.Message;
import com.almefen.bluloc.sdk.gateway.MessageIntent;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.gateway.StatusIntent;
import com.almefen.bluloc.sdk.model.FEBluloc;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.application.viprewards.ApplicationContext;
import com.application.viprewards.VipRewardsApplication;

import java.util.List;

/**
 * Receives what the Bluloc SDK broadcasts (MessageIntent, StatusIntent). Once the SDK's API is
 * ready it gives it the app's sphere and key and starts the scan. Each action the SDK triggers at
 * a beacon becomes a BeaconDetail that goes, like a LocationService ping, through
 * BeaconUtils.makeServerCall, while beacons are switched on in the settings.
 */
public class BlulocBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (StatusIntent.ACTION_NAME.equals(intent.getAction())) {
			StatusIntent status = StatusIntent.fromIntent(intent);
			if (status.getStatus() == SdkStatus.API_READY && status.isGained()) {
				BlulocApi blulocApi = VipRewardsApplication.getBlulocApi();
				blulocApi.setSphereNameAndAppKey(VipRewardsApplication.SPHERE_NAME, VipRewardsApplication.APP_KEY);
				blulocApi.startScan();
			}
		} else if (MessageIntent.ACTION_NAME.equals(intent.getAction())) {
			MessageIntent messageIntent = MessageIntent.fromIntent(intent);
			Message message = messageIntent.getMessage();
			if (messageIntent.isNew() && message.getCode() == ResponseCode.INFO_ACTIONS_RECEIVED
					&& ApplicationContext.getInstance().isBeacon()) {
				for (final FEDeviceAction action : (List<FEDeviceAction>) message.getData()) {
					final BeaconDetail detail = getBeaconDetail(action);
					// makeServerCall does network work, so it runs off the main thread.
					new Thread(new Runnable() {
						public void run() {
							BeaconUtils.makeServerCall(detail, context);
						}
					}).start();
				}
			}
		}
	}

	private BeaconDetail getBeaconDetail(FEDeviceAction action) {
		FEBluloc bluloc = action.getOriginatingBluloc();
		BeaconDetail detail = new BeaconDetail();
		detail.setLatitude(bluloc.getLatitude());
		detail.setLongitude(bluloc.getLongitude());
		detail.setFloor(bluloc.getFloor() + "");
		detail.setUuid(bluloc.getUuid());
		detail.setMajor(bluloc.getMajor() + "");
		detail.setMinor(bluloc.getMinor() + "");
		detail.setAction(action.getType());
		return detail;
	}
}
