/*
 * Device user record holding credentials, platform details and per-event capping counts. Counts
 * sit in eventHistory, keyed by analytics type and then by "actionId:blulocId". incAnalyticsState
 * and setAnalyticsState write one entry and then save the whole user through the data service and
 * the task worker service. getAnalyticsState sums one action's entries over all beacons.
 */
package com.almefen.bluloc.sdk.model.intern;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.AbstractDataModel;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.services.ServiceHelper;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class FEDeviceUser extends AbstractDataModel {

	public final static String MODEL_NAME = "bl_bluloc_device_user";

	/**
	 * Type id is DEVICE_USER_TYPE_ID; plattform defaults to 0, so getPlattform returns Dashboard
	 * until it is set.
	 */
	public FEDeviceUser(String email, String password) {
		super(FETypeIds.DEVICE_USER_TYPE_ID);
		this.email = email;
		this.password = password;

	}

	private String email;
	private String password;
	private boolean online;
	private String device;
	/**
	 * Index into Plattform.values(); the explicit accessors convert to and from the object.
	 */
	private int plattform;
	private String platformVersion;
	private String sdkVersion;
	private Map<String, Map<String, Long>> eventHistory = new HashMap<>();

	@Override
	protected boolean canEqual(Object other) {
		return other instanceof FEDeviceUser;
	}

	/**
	 * Compares only this class's fields, with a canEqual handshake so that a subclass overriding
	 * canEqual never equals a plain instance.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof FEDeviceUser)) {
			return false;
		}
		FEDeviceUser other = (FEDeviceUser) o;
		if (!other.canEqual(this)) {
			return false;
		}
		if (getEmail() == null ? other.getEmail() != null : !getEmail().equals(other.getEmail())) {
			return false;
		}
		if (getPassword() == null ? other.getPassword() != null : !getPassword().equals(other.getPassword())) {
			return false;
		}
		if (isOnline() != other.isOnline()) {
			return false;
		}
		if (getDevice() == null ? other.getDevice() != null : !getDevice().equals(other.getDevice())) {
			return false;
		}
		if (getPlattform() == null ? other.getPlattform() != null : !getPlattform().equals(other.getPlattform())) {
			return false;
		}
		if (getPlatformVersion() == null ? other.getPlatformVersion() != null
				: !getPlatformVersion().equals(other.getPlatformVersion())) {
			return false;
		}
		if (getSdkVersion() == null ? other.getSdkVersion() != null : !getSdkVersion().equals(other.getSdkVersion())) {
			return false;
		}
		return getEventHistory() == null ? other.getEventHistory() == null
				: getEventHistory().equals(other.getEventHistory());
	}

	/**
	 * Uses the same fields as equals, so equal users share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 59;
		int result = 1;
		result = result * prime + (getEmail() == null ? 0 : getEmail().hashCode());
		result = result * prime + (getPassword() == null ? 0 : getPassword().hashCode());
		result = result * prime + (isOnline() ? 79 : 97);
		result = result * prime + (getDevice() == null ? 0 : getDevice().hashCode());
		result = result * prime + (getPlattform() == null ? 0 : getPlattform().hashCode());
		result = result * prime + (getPlatformVersion() == null ? 0 : getPlatformVersion().hashCode());
		result = result * prime + (getSdkVersion() == null ? 0 : getSdkVersion().hashCode());
		result = result * prime + (getEventHistory() == null ? 0 : getEventHistory().hashCode());
		return result;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException unless the stored index is 0 to 3; never returns null.
	 */
	public Plattform getPlattform() {
		return Plattform.values()[plattform];
	}

	public void setPlattform(Plattform plattform) {
		this.plattform = plattform.intval;
	}

	@Override
	public String getModelName() {
		return MODEL_NAME;
	}
	
	/**
	 * Recreates an empty map when the field was set to null, so callers can always dereference it.
	 */
	public Map<String, Map<String, Long>> getEventHistory() {
		if (eventHistory == null) {
			eventHistory = new HashMap<String, Map<String,Long>>();
		}
		return eventHistory;
	}

	/**
	 * Sums entries whose key starts with the action id plus a colon: for action 12 with "12:5"=2,
	 * "12:7"=1 and "123:5"=4 the result is 3, because the colon keeps 123 out. Returns 0 when the
	 * type has no map.
	 */
	public long getAnalyticsState(FEDeviceAction action, String analyticsType) {
		int count = 0;
		Map<String, Long> currentCappingMap = getEventHistory().get(analyticsType);
		if (currentCappingMap != null) {
			String key = Long.valueOf(action.getId()).toString();
			for (String mapKey : currentCappingMap.keySet()) {
				if (mapKey.startsWith(key + ":")) {
					count += currentCappingMap.get(mapKey);
				}
			}
		}
		return count;
	}

	/**
	 * Starts a new pair at 1 and otherwise adds one; the action must have an originating bluloc,
	 * and the save runs after every single change.
	 */
	public void incAnalyticsState(Gateway gateway, FEDeviceAction action, String analyticsType) {
		if(!getEventHistory().containsKey(analyticsType)) {
			getEventHistory().put(analyticsType, new HashMap<String, Long>());
		}
		Map<String, Long> currentCappingMap = getEventHistory().get(analyticsType);
		//Cap for beacon
		long blulocId = action.getOriginatingBluloc().getId();
		long actionId = action.getId();
		String key = actionId + ":" + blulocId;
		if (currentCappingMap.containsKey(key)) {
			currentCappingMap.put(key, currentCappingMap.get(key) + 1);
		} else {
			currentCappingMap.put(key, 1l);
		}
		ServiceHelper.getDataService().updateModel(this);
		ServiceHelper.getTaskWorkerService().updateModel(gateway, this);
	}

	/**
	 * Same path as incAnalyticsState, but overwrites the count with value.
	 */
	public void setAnalyticsState(Gateway gateway, FEDeviceAction action, String analyticsType, long value) {
		if(!getEventHistory().containsKey(analyticsType)) {
			getEventHistory().put(analyticsType, new HashMap<String, Long>());
		}
		Map<String, Long> currentCappingMap = getEventHistory().get(analyticsType);
		//Cap for beacon
		long blulocId = action.getOriginatingBluloc().getId();
		long actionId = action.getId();
		String key = actionId + ":" + blulocId;
		currentCappingMap.put(key, value);
		ServiceHelper.getDataService().updateModel(this);
		ServiceHelper.getTaskWorkerService().updateModel(gateway, this);
	}
}
