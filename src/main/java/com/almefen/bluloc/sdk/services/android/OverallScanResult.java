/*
 * Legacy view of a scan result that keeps the inherited FE data and translates it into legacy
 * types through LegacyTranslator on each read. The getters build new lists and objects every time,
 * so editing a returned list leaves the stored one unchanged.
 */
package com.almefen.bluloc.sdk.services.android;

import com.almefen.bluloc.sdk.model.BlDeviceAction;
import com.almefen.bluloc.sdk.model.BlFingerprint;
import com.almefen.bluloc.sdk.model.BlulocLocation;
import com.almefen.bluloc.sdk.model.FEFingerprint;
import com.almefen.bluloc.sdk.model.FEScanResult;
import com.almefen.bluloc.sdk.model.SingleBlulocFingerprint;
import com.almefen.bluloc.sdk.model.intern.FEDeviceUser;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @deprecated Use FEScanResult or any other class from model package instead
 */
@Deprecated
public class OverallScanResult extends FEScanResult {

	public OverallScanResult() {
		super();
	}

	public OverallScanResult(List<BlDeviceAction> actionsTriggerd, List<BlDeviceAction> actionsScheduled) {
		super(actionsTriggerd, actionsScheduled);
	}

	/**
	 * Each fingerprint is translated under its original key. The user id comes from the stored
	 * user's href and stays null without a user, and the timestamp is the time of this call.
	 * ServiceHelper.getDataService throws a RuntimeException before the API is ready.
	 */
	public BlFingerprint getCurrentFingerprint() {
		Map<String, FEFingerprint> fingerprints = getCurrentFingerprints();
		Map<String, SingleBlulocFingerprint> oldFingerprints = new HashMap<>();
		for(String key : fingerprints.keySet()) {
			oldFingerprints.put(key, LegacyTranslator.transform(fingerprints.get(key)));
		}

		FEDeviceUser user = ServiceHelper.getDataService().loadUser();
		String userId = null;
		if(user != null) {
			userId = String.valueOf(CommonUtils.getIdOfHref(user.getHref()));
		}

		return new BlFingerprint(userId, System.currentTimeMillis(), oldFingerprints);
	}

	public BlulocLocation getBlulocLocation() {
		return LegacyTranslator.transform(getLocation());
	}

	public List<BlDeviceAction> getActionsScheduled() {
		return LegacyTranslator.transform(this.actionsScheduled);
	}

	@Override
	public List<BlDeviceAction> getActionsTriggerd() {
		return LegacyTranslator.transform(this.actionsTriggerd);
	}

	/**
	 * Missing lists are created first. The other result's getters supply freshly translated
	 * copies, so the two objects share no lists.
	 */
	public void add(OverallScanResult actionTriggerResult) {
		if(this.actionsTriggerd == null) {
			this.actionsTriggerd = new ArrayList<>();
		}

		if(this.actionsScheduled == null) {
			this.actionsScheduled = new ArrayList<>();
		}

		this.actionsTriggerd.addAll(actionTriggerResult.getActionsTriggerd());
		this.actionsScheduled.addAll(actionTriggerResult.getActionsScheduled());
	}

	/**
	 * Only getData() of the given wrapper is stored. getCurrentFingerprint later builds a new
	 * BlFingerprint with its own user id and the current time.
	 */
	public void setCurrentFingerprint(BlFingerprint currentFingerprint) {
		super.setCurrentFingerprint(currentFingerprint.getData());
	}

	public void setBlulocLocation(BlulocLocation blulocLocation) {
		super.setLocation(blulocLocation);
	}
}
