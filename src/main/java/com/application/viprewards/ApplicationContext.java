/*
 * Holds app-wide session values in a singleton that is created on first use. Its fields are read
 * and written directly through getters and setters. Only latitude, longitude, current city and
 * progress are also written to preferences, each under its own PreferenceConstants key. Every
 * other setter keeps its value only in memory, so that value is gone after the process ends until
 * it is set again. getInstance is the only synchronized method.
 */
package com.application.viprewards;

import android.app.Activity;
import android.content.Context;

import com.application.viprewards.beacon.BeaconDetail;
import com.application.viprewards.beacon.BeaconMessageModel;
import com.application.viprewards.util.Utils;

import java.util.List;

/**
 * The session state shared by every screen, service and receiver: the logged-in member, the current
 * location and search, and the screen in the foreground. There is one instance per process. It is
 * filled by LoginActivity and reloaded from the preferences by Utils.loadContextFromPreference. The
 * setters that take a Context also save their value under the preference key that loader reads; a
 * null Context (the loader itself) saves nothing.
 */
public class ApplicationContext {

	/**
	 * Created on the first getInstance call and then kept for the life of the process.
	 */
	private static ApplicationContext instance;

	/**
	 * Memory-only values that stay null until their setters run, so their getters can return null.
	 */
	private String address1, address2, apiKey, blogo, brandName, categoryName, country, currentActivity,
			dealCountryId, dealStateId, email, firstName, lastName, general, generalDeal, localNotification,
			memberCity, merchantAddress, merchantName, password, phone, points, saved, searchText,
			slug, state, subGroup, systemGroup, title, userName, validDate, zipcode;
	private String categoryId, cityId, stateId, contactNumber, dealCityId, dealId, dealLatitude, dealLongtitude,
			loggedUserId, name;
	/** Compared with equals by InstoreRedeemActivity, so it is never null. */
	private String memberType = "";
	private String latitude, longtitude, currentCityName;
	/**
	 * Starts at 10 until setProgress is called.
	 */
	private int progress = 10;
	/**
	 * All start false in each new process, since none of these flags is saved.
	 */
	private boolean beacon, location, push, logged, searchingFlag, locationAlertCalled, beaconActivity;
	private Activity foregroundActivity;
	private BeaconDetail beaconDetail;
	private BeaconMessageModel beaconMessageModel;
	private List<String> selectedList;

	/**
	 * Synchronized so that two threads calling this at first use still get one shared instance.
	 */
	public static synchronized ApplicationContext getInstance() {
		if(instance == null) {
			instance = new ApplicationContext();
		}
		return instance;
	}

	public String getLatitude() {
		return latitude;
	}

	/**
	 * Latitude and longitude are saved by separate calls, so if only one setter ran with a
	 * Context, a reload pairs the new value with the other's older saved value.
	 */
	public void setLatitude(String latitude, Context ctx) {
		this.latitude = latitude;
		if(ctx != null) {
			// Utils.savePreferences is given the string as it is, including null.
			Utils.savePreferences(PreferenceConstants.LATTITUDE, latitude, ctx);
		}
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude, Context ctx) {
		this.longtitude = longtitude;
		if(ctx != null) {
			// Saved under LONGITUDE, so it is restored apart from the latitude.
			Utils.savePreferences(PreferenceConstants.LONGITUDE, longtitude, ctx);
		}
	}

	public String getCurrentCityName() {
		return currentCityName;
	}

	public void setCurrentCityName(String currentCityName, Context ctx) {
		this.currentCityName = currentCityName;
		if(ctx != null) {
			// The city name follows the same rule: it is saved only when a Context is given.
			Utils.savePreferences(PreferenceConstants.CURRENTCITY, currentCityName, ctx);
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress, Context ctx) {
		// The field changes even without a Context, but the saved int then keeps its earlier
		// value, and that earlier value comes back on the next reload.
		this.progress = progress;
		if(ctx != null) {
			Utils.savePreferences(PreferenceConstants.PROGRESS, progress, ctx);
		}
	}

	public boolean isBeacon() {
		return beacon;
	}

	/**
	 * The boolean setters have no Context parameter, so these flags never reach the preferences.
	 */
	public void setBeacon(boolean beacon) {
		this.beacon = beacon;
	}

	public boolean isLocation() {
		return location;
	}

	public void setLocation(boolean location) {
		this.location = location;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public void setLogged(boolean logged) {
		this.logged = logged;
	}

	public void setSearchingFlag(boolean searchingFlag) {
		this.searchingFlag = searchingFlag;
	}

	public void setLocationAlertCalled(boolean locationAlertCalled) {
		this.locationAlertCalled = locationAlertCalled;
	}

	public void setBeaconActivity(boolean beaconActivity) {
		this.beaconActivity = beaconActivity;
	}

	/**
	 * Null until a screen registers itself, so callers must check before using it.
	 */
	public Activity getForegroundActivity() {
		return foregroundActivity;
	}

	/**
	 * Keeps a reference to the Activity until it is replaced; passing null clears it.
	 */
	public void setForegroundActivity(Activity foregroundActivity) {
		this.foregroundActivity = foregroundActivity;
	}

	public BeaconDetail getBeaconDetail() {
		return beaconDetail;
	}

	/**
	 * Kept by reference, so changes the caller makes later to the same object show here.
	 */
	public void setBeaconDetail(BeaconDetail beaconDetail) {
		this.beaconDetail = beaconDetail;
	}

	public void setBeaconMessageModel(BeaconMessageModel beaconMessageModel) {
		this.beaconMessageModel = beaconMessageModel;
	}

	/**
	 * The caller's list itself is kept, not a copy, so later changes to that list show here.
	 */
	public void setSelectedList(List<String> selectedList) {
		this.selectedList = selectedList;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getBlogo() {
		return blogo;
	}

	public void setBlogo(String blogo) {
		this.blogo = blogo;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(String currentActivity) {
		this.currentActivity = currentActivity;
	}

	public String getDealCountryId() {
		return dealCountryId;
	}

	public void setDealCountryId(String dealCountryId) {
		this.dealCountryId = dealCountryId;
	}

	public String getDealStateId() {
		return dealStateId;
	}

	public void setDealStateId(String dealStateId) {
		this.dealStateId = dealStateId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getGeneral() {
		return general;
	}

	public void setGeneral(String general) {
		this.general = general;
	}

	public String getGeneralDeal() {
		return generalDeal;
	}

	public void setGeneralDeal(String generalDeal) {
		this.generalDeal = generalDeal;
	}

	public String getLocalNotification() {
		return localNotification;
	}

	public void setLocalNotification(String localNotification) {
		this.localNotification = localNotification;
	}

	public String getMemberCity() {
		return memberCity;
	}

	public void setMemberCity(String memberCity) {
		this.memberCity = memberCity;
	}

	public String getMemberType() {
		return memberType;
	}

	/**
	 * Callers should not pass null here, since InstoreRedeemActivity calls equals on this value.
	 */
	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public String getMerchantAddress() {
		return merchantAddress;
	}

	public void setMerchantAddress(String merchantAddress) {
		this.merchantAddress = merchantAddress;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Kept only in memory; unlike the location values, it is not saved to preferences here.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPoints() {
		return points;
	}

	/**
	 * Points are held as text, just as the other member fields are.
	 */
	public void setPoints(String points) {
		this.points = points;
	}

	public String getSaved() {
		return saved;
	}

	public void setSaved(String saved) {
		this.saved = saved;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSubGroup() {
		return subGroup;
	}

	public void setSubGroup(String subGroup) {
		this.subGroup = subGroup;
	}

	public String getSystemGroup() {
		return systemGroup;
	}

	public void setSystemGroup(String systemGroup) {
		this.systemGroup = systemGroup;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public void setDealCityId(String dealCityId) {
		this.dealCityId = dealCityId;
	}

	public String getDealId() {
		return dealId;
	}

	/**
	 * The deal id lives only in memory, so it has to be set again after the process restarts.
	 */
	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public void setDealLatitude(String dealLatitude) {
		this.dealLatitude = dealLatitude;
	}

	public void setDealLongtitude(String dealLongtitude) {
		this.dealLongtitude = dealLongtitude;
	}

	public void setLoggedUserId(String loggedUserId) {
		this.loggedUserId = loggedUserId;
	}

	public void setName(String name) {
		this.name = name;
	}
}
