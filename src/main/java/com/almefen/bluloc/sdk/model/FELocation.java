package com.almefen.bluloc.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class FELocation implements Serializable {
	/**
	 * Floor of the position
	 */
	private int floor = 0;
	
	/**
	 * Latitude of the position
	 */
	private double latitude;

	/**
	 * Longitude of the position
	 */
	private double longitude;
	
	/**
	 * Timestamp of the position
	 */
	private long timestamp;

	/**
	 * Fingerprints which where used for positioning
	 */
	private List<FEFingerprint> fingerprints = new ArrayList<FEFingerprint>();
	
	/**
	 * <code>true</code> if this FELocation does not have a valid lat/lng pair
	 */
	private boolean isIndoorLocation = false;
	
	/**
	 * Constructor for a position with lat/lng and floor.<br>
	 * The timestamp will be set like the constructor of the curent SystemTime.
	 * @param latitude latitude of the position
	 * @param longitude longitude of the position
	 * @param floor floor of the position
	 */
	public FELocation(double latitude, double longitude, int floor) {
		setLatitude(latitude);
		setLongitude(longitude);
		setFloor(floor);
		// The timestamp is the creation time in epoch milliseconds.
		timestamp= System.currentTimeMillis();
	}

	/**
	 * Constructor for indoor positioning.
	 * @param isIndoorLocation <code>true</code> if this FELocation does not have a valid lat/lng pair
	 */
	public FELocation(boolean isIndoorLocation) {
		// Indoor locations keep latitude, longitude and floor at 0. Callers must check
		// isIndoorLocation before using the coordinates.
		this(0, 0, 0);
		this.timestamp = System.currentTimeMillis();
		this.isIndoorLocation = isIndoorLocation;
	}

	/**
	 * Method to add a fingerprint of the position
	 * @param fingerprint fingerprint of the position to be added
	 */
	public void addFingerprintForPositioning(FEFingerprint fingerprint) {
		// Appends to the list held by this object, and duplicates are kept.
		getFingerprints().add(fingerprint);
	}

	@Override
	public String toString() {
		// Only the coordinates are printed. The floor, timestamp and fingerprints are left out,
		// and FEScanResult.toString prints this output.
		return this.latitude + "," + this.longitude;
	}
}
