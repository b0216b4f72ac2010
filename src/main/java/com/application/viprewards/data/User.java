/*
 * A mutable holder of the member's account values, profile, address and settings, all kept as
 * strings with no parsing or checks; every field stays null until its setter is called.
 */
package com.application.viprewards.data;

/**
 * The member that LoginActivity reads from login.asp and List_Customer_Detail.asp. free holds the
 * server's Message, the member type.
 */
public class User {
	private String saved;
	private String apiKey;
	private String free;
	/**
	 * Points stay as the server's text, so any arithmetic or comparison needs parsing first, and a
	 * non-numeric value would fail there rather than here.
	 */
	private String points;
	private String background;
	private String blogo;
	/**
	 * Stored as text in whatever form it arrives; no date parsing or range check happens in this
	 * class.
	 */
	private String validDate;
	private String fname;
	private String lname;
	/**
	 * The two address lines are kept apart, so joining them for display is left to callers, and
	 * addr2 may stay null.
	 */
	private String addr1;
	private String addr2;
	private String city;
	private String state;
	private String country;
	private String zip;
	private String phone;
	private String email;
	/**
	 * The two group strings are stored independently; this class does not relate subGroup to
	 * systemGroup.
	 */
	private String systemGroup;
	private String subGroup;
	/**
	 * A string rather than a boolean, so any on or off meaning depends on how callers compare its
	 * text.
	 */
	private String localNotification;

	public String getSaved() {
		return saved;
	}

	public void setSaved(String saved) {
		this.saved = saved;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBlogo() {
		return blogo;
	}

	public void setBlogo(String blogo) {
		this.blogo = blogo;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getAddr1() {
		return addr1;
	}

	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	public String getAddr2() {
		return addr2;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSystemGroup() {
		return systemGroup;
	}

	public void setSystemGroup(String systemGroup) {
		this.systemGroup = systemGroup;
	}

	public String getSubGroup() {
		return subGroup;
	}

	public void setSubGroup(String subGroup) {
		this.subGroup = subGroup;
	}

	public String getLocalNotification() {
		return localNotification;
	}

	public void setLocalNotification(String localNotification) {
		this.localNotification = localNotification;
	}
}
