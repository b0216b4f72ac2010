/*
 * A plain holder in which setters store the text as given and getters return it unchanged, with no
 * parsing, defaults or checks, so a field never set reads as null. Some fields have a setter but
 * no getter, so their values go in and can't be read back through this class. Flags such as rated,
 * favorited and status, and all the redeem limits, are text as well. Whoever reads them must
 * compare or parse them as strings.
 */
package com.application.viprewards.data;

/**
 * The detail of one deal, read from a List_Deal.asp record by Utils.mapDealDetailModel. Every field is
 * the raw text of its tag.
 */
public class DealDetailModel {
	private String id;
	private String brandName;
	private String brandImage;
	private String summary;
	private String description;
	private String address;
	/**
	 * The address is split into address, cityName, stateName and countryName with no combined
	 * form, so a full address has to be joined by whoever reads it.
	 */
	private String cityName;
	private String stateName;
	private String countryName;
	private String contactNumber;
	/**
	 * Latitude and longitude are text like the rest, so placing the deal on a map means parsing
	 * them and handling null.
	 */
	private String latitude;
	private String longitude;
	/**
	 * startDate has a setter only while endDate has both, so the end is the only date this class
	 * gives back.
	 */
	private String startDate;
	private String endDate;
	private String website;
	private String onlineUrl;
	/**
	 * redeemWays, offerType and the instruction fields rdmInstr, onlineRdmInstr and mobileRdmInstr
	 * are separate texts; none is derived from another, so each must be set on its own.
	 */
	private String redeemWays;
	private String offer;
	private String offerType;
	/**
	 * The limits per month, week and year are three separate texts, and a check across them has to
	 * parse each one.
	 */
	private String maxRedeemMonth;
	private String maxRedeemWeek;
	private String maxRedeemYear;
	private String status;
	private String zipcode;
	private String termsAndCond;
	/**
	 * Only settable here: unlike Deal.getDistance, the distance of a detail can't be read back
	 * from this object.
	 */
	private String distance;
	private String rdmInstr;
	private String onlineRdmInstr;
	private String redeemCode;
	private String mobileRdmInstr;
	private String redeemPhone;
	private String category;
	/**
	 * rated and favorited keep the tag's text rather than a boolean, so any true or false test is
	 * a string comparison by the caller.
	 */
	private String rated;
	private String favorited;
	/**
	 * qrcode is plain text as well; turning it into an image is done outside this class.
	 */
	private String qrcode;
	/**
	 * WebViewFragment builds its signage or accessibility page from a type key and a deal id
	 * alone, so these texts don't go into that page's address.
	 */
	private String signage;
	private String accessibility;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandImage() {
		return brandImage;
	}

	public void setBrandImage(String brandImage) {
		this.brandImage = brandImage;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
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

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * website is write-only too, and so is zipcode further down.
	 */
	public void setWebsite(String website) {
		this.website = website;
	}

	public String getOnlineUrl() {
		return onlineUrl;
	}

	public void setOnlineUrl(String onlineUrl) {
		this.onlineUrl = onlineUrl;
	}

	public String getRedeemWays() {
		return redeemWays;
	}

	public void setRedeemWays(String redeemWays) {
		this.redeemWays = redeemWays;
	}

	public String getOffer() {
		return offer;
	}

	public void setOffer(String offer) {
		this.offer = offer;
	}

	public String getOfferType() {
		return offerType;
	}

	public void setOfferType(String offerType) {
		this.offerType = offerType;
	}

	public String getMaxRedeemMonth() {
		return maxRedeemMonth;
	}

	public void setMaxRedeemMonth(String maxRedeemMonth) {
		this.maxRedeemMonth = maxRedeemMonth;
	}

	public String getMaxRedeemWeek() {
		return maxRedeemWeek;
	}

	public void setMaxRedeemWeek(String maxRedeemWeek) {
		this.maxRedeemWeek = maxRedeemWeek;
	}

	public String getMaxRedeemYear() {
		return maxRedeemYear;
	}

	public void setMaxRedeemYear(String maxRedeemYear) {
		this.maxRedeemYear = maxRedeemYear;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getTermsAndCond() {
		return termsAndCond;
	}

	public void setTermsAndCond(String termsAndCond) {
		this.termsAndCond = termsAndCond;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getRdmInstr() {
		return rdmInstr;
	}

	public void setRdmInstr(String rdmInstr) {
		this.rdmInstr = rdmInstr;
	}

	public String getOnlineRdmInstr() {
		return onlineRdmInstr;
	}

	public void setOnlineRdmInstr(String onlineRdmInstr) {
		this.onlineRdmInstr = onlineRdmInstr;
	}

	public String getRedeemCode() {
		return redeemCode;
	}

	public void setRedeemCode(String redeemCode) {
		this.redeemCode = redeemCode;
	}

	public String getMobileRdmInstr() {
		return mobileRdmInstr;
	}

	public void setMobileRdmInstr(String mobileRdmInstr) {
		this.mobileRdmInstr = mobileRdmInstr;
	}

	public String getRedeemPhone() {
		return redeemPhone;
	}

	public void setRedeemPhone(String redeemPhone) {
		this.redeemPhone = redeemPhone;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRated() {
		return rated;
	}

	public void setRated(String rated) {
		this.rated = rated;
	}

	public String getFavorited() {
		return favorited;
	}

	public void setFavorited(String favorited) {
		this.favorited = favorited;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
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
}
