/*
 * Collects fixed key strings as public static final constants, so code that needs a key can refer
 * to one shared name instead of repeating the literal.
 */
package com.application.viprewards;

public class PreferenceConstants {

	/**
	 * As compile-time constants these values are copied into the classes that use them, so a
	 * changed value takes effect there only once those classes are recompiled.
	 */
	public static final String GROUP = "group";
	public static final String LOGGED_USER_ID = "loggedUserId";
	public static final String MEMBER_TYPE = "memberType";
	public static final String API_KEY = "apiKey";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String ZIPCODE = "zipcode";
	public static final String BEACON = "beacon";
	public static final String CITY_ID = "cityId";
	public static final String SUB_GROUP = "subgroup";
	public static final String MEMBER_CITY = "memberCity";
	public static final String CURRENT_ACTIVITY = "currentActivity";
	public static final String STATE_ID = "stateId";
	public static final String PHONE = "phone";
	public static final String CONTACT_NUMBER = "contactNumber";
	public static final String EMAIL = "email";
	public static final String POINTS = "points";
	public static final String VALID_DATE = "validDate";
	public static final String LOGO = "logo";
	public static final String PUSH = "push";
	public static final String LOCAL_NOTIFICATION = "localNotification";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	/**
	 * Keys are matched as exact strings, so the spelling lattitude in the value must stay as
	 * written.
	 */
	public static final String LATTITUDE = "lattitude";
	public static final String LONGITUDE = "longitude";
	public static final String ADDRESS1 = "address1";
	public static final String ADDRESS2 = "address2";
	public static final String COUNTRY = "country";
	public static final String STATE = "state";
	/**
	 * The name and value differ here: PROGRESS holds the string distance, so a lookup using the
	 * literal progress would not match it.
	 */
	public static final String PROGRESS = "distance";
	public static final String SAVED = "saved";
	public static final String LOC = "loc";
	public static final String CURRENTCITY = "currentCity";

}
