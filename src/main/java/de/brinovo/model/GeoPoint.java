package de.brinovo.model;

/**
 * A plain latitude/longitude pair in degrees. It takes any value, infinity too.
 *
 */
public class GeoPoint {
	private double latitude;

	private double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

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
}
