package com.application.viprewards.beacon;

import java.io.Serializable;

/**
 * One beacon sighting: where the beacon is, which beacon it is, its distance from the device in metres
 * and the SDK action it triggered. Serializable so it travels as the "detail" intent extra.
 */
public class BeaconDetail implements Serializable {
	private double latitude;
	private double longitude;
	private String floor;
	private String major;
	private String minor;
	private String uuid;
	private String distance;
	private String action;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
