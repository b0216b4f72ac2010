/*
 * A plain holder with a getter and setter for each field except slug. Nothing is parsed or checked
 * on the way in, so numbers such as distance, points and savedAmt stay text, and a field never set
 * stays null.
 */
package com.application.viprewards.data;

/**
 * One deal or merchant row of a Merchant.asp, Favorites.asp or Customer_List.asp record (Utils.mapDeal,
 * Utils.mapSaved). Every field is the raw text of its tag.
 */
public class Deal {
	private String id;
	private String title;
	private String imageUrl;
	private String summary;
	private String slug;
	/**
	 * Latitude and longitude are text, so any map or distance use must parse them first and deal
	 * with null if they were never set.
	 */
	private String latitude;
	private String longitude;
	private String distance;
	private String dealType;
	private String signage;
	private String accessibility;
	/**
	 * points, savedAmt and redeemDate are text too, so any sum or date comparison needs parsing
	 * first.
	 */
	private String points;
	private String dealCount;
	private String city;
	private String country;
	private String address;
	private String state;
	private String savedAmt;
	private String redeemDate;

	public String getId() {
		return id;
	}

	/**
	 * BeaconBroadCastReceiver builds a Deal with only this id set, so every other getter of such a
	 * deal returns null.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * slug is write-only: there is no getSlug, so the value set here cannot be read back through
	 * this class.
	 */
	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDealType() {
		return dealType;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	public String getSignage() {
		return signage;
	}

	public void setSignage(String signage) {
		this.signage = signage;
	}

	public String getAccessibility() {
		return accessibility;
	}

	public void setAccessibility(String accessibility) {
		this.accessibility = accessibility;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getDealCount() {
		return dealCount;
	}

	public void setDealCount(String dealCount) {
		this.dealCount = dealCount;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSavedAmt() {
		return savedAmt;
	}

	public void setSavedAmt(String savedAmt) {
		this.savedAmt = savedAmt;
	}

	public String getRedeemDate() {
		return redeemDate;
	}

	public void setRedeemDate(String redeemDate) {
		this.redeemDate = redeemDate;
	}
}
