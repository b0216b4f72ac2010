package com.application.viprewards.db;

/**
 * A city, zip code or state row of AmericanDB.db with its position. getName() is the text shown in the
 * lists.
 */
public class Cordinates {
	private String name;
	private String latitude;
	private String longtitude;
	private String cityId;
	private String stateId;
	private String countryId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}
}
