/*
 * Plain serializable holder for one beacon message as parsed from the server, with every field
 * kept as a String. BeaconUtils puts it into Intent extras under the key "message", and
 * BeaconResponseActivity reads it back to choose which screen to show.
 */
package com.application.viprewards.beacon;

import java.io.Serializable;

public class BeaconMessageModel implements Serializable{
	private String timer;
	private String action;
	private String brandName;
	private String message;
	private String popupMessage;
	private String popupHeader;
	private String dealId;
	/**
	 * Used as the product id for the "Product Detail Page" action and as the deal id for the
	 * "Signage" action.
	 */
	private String hotDealId;
	/**
	 * Kept as text because BeaconResponseActivity passes it straight to the search text of the
	 * listing screen.
	 */
	private String noOfDeals;

	public String getPopupMessage() {
		return popupMessage;
	}

	public void setPopupMessage(String popupMessage) {
		this.popupMessage = popupMessage;
	}

	public String getPopupHeader() {
		return popupHeader;
	}

	public void setPopupHeader(String popupHeader) {
		this.popupHeader = popupHeader;
	}

	public String getNoOfDeals() {
		return noOfDeals;
	}

	public void setNoOfDeals(String noOfDeals) {
		this.noOfDeals = noOfDeals;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHotDealId() {
		return hotDealId;
	}

	public void setHotDealId(String hotDealId) {
		this.hotDealId = hotDealId;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	public String getTimer() {
		return timer;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public String getDealId() {
		return dealId;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandName() {
		return brandName;
	}

}
