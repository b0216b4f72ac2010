/*
 * Shared string constants, read elsewhere by name, plus a small map from some of those keys to
 * image names, filled once in the static block when the class is first used. Each constant's value
 * is the exact text compared or looked up, so its spelling and case must match the data it is used
 * against.
 */
package com.application.viprewards.util;

import java.util.HashMap;

public class XmlConstants {

	public static final String KEY_ROOT = "recordset";

	public static final String KEY_RECORDS = "records";

	/**
	 * The value is record, not deal; code works with the value, so a constant's name need not
	 * match its text.
	 */
	public static final String KEY_DEAL = "record";

	public static final String KEY_ID = "id";

	/**
	 * The title key holds brand_name, and the thumbnail key below holds brand_image.
	 */
	public static final String KEY_TITLE = "brand_name";

	public static final String KEY_DEAL_TANDC = "terms_cond";

	public static final String KEY_DEAL_DESCRIPTION = "deal_description";

	public static final String KEY_THUMB_URL = "brand_image";

	public static final String KEY_SUMMARY = "summary";

	public static final String KEY_WEBSITE = "website";

	/**
	 * Case varies from key to key, for example contact_number here but Phone_Number for
	 * KEY_RDM_PHONE. Java string comparison and HashMap keys are case-sensitive, so each key must
	 * keep its own case.
	 */
	public static final String KEY_PHONE = "contact_number";

	public static final String KEY_ADDRESS = "address";

	public static final String KEY_OFFER = "deal_offer";

	public static final String KEY_OFFER_TYPE = "deal_offer_type";

	public static final String KEY_CITY = "city_name";

	public static final String KEY_STATE = "state_name";

	public static final String KEY_COUNTRY = "country_name";

	public static final String KEY_LATITUDE = "lat";

	/**
	 * The longitude key holds the short text long.
	 */
	public static final String KEY_LONGITUDE = "long";

	public static final String KEY_QRCODE = "qrcode";

	public static final String KEY_SLUG = "slug";

	public static final String KEY_RDM_CODE = "redeem_code";

	public static final String KEY_DEAL_ZIP_CODE = "zipcode";

	public static final String KEY_CATEGORY_NAME = "Category";

	public static final String KEY_CATEGORY_ID = "category_id";

	public static final String KEY_RDM_INSTR = "redeemInstruction";

	public static final String KEY_PHONE_RDM_INSTR = "redeemInstructionPhone";

	public static final String KEY_ONLINE_RDM_INSTR = "redeemInstructionOnline";

	/**
	 * The saved-amount key holds End_Amount.
	 */
	public static final String KEY_SAVED_AMOUNT = "End_Amount";

	public static final String KEY_REDEEM_WAYS = "Redeem_Way";

	public static final String KEY_DEAL_ID = "Deal_ID";

	public static final String KEY_RDM_PHONE = "Phone_Number";

	public static final String KEY_MAX_RDM_MONTH = "max_redeem_month";

	public static final String KEY_MAX_RDM_WEEK = "max_redeem_week";

	public static final String KEY_MAX_RDM_YEAR = "max_redeem_year";

	public static final String KEY_DEAL_STATUS = "Deal_Status";

	/**
	 * ONLINE and LOCAL hold plain words rather than underscore-style keys.
	 */
	public static final String ONLINE = "Online";

	public static final String LOCAL = "Local";

	public static final String INSURANCE_BIN = "Insurance_BIN";

	public static final String INSURANCE_CARD = "Card_Number";

	public static final String INSURANCE_PCN = "Insurance_PCN";

	public static final String INSURANCE_GROUP = "Insurance_Group";

	public static final String KEY_SAVED = "saved";

	public static final String KEY_START_DATE = "start_date";

	public static final String KEY_END_DATE = "end_date";

	public static final String KEY_AMOUNT_SAVED = "amount_saved";

	public static final String KEY_POINT_SAVED = "points";

	public static final String KEY_ONLINE_PURCHASE = "online_purchase";

	public static final String KEY_ONLINE_URL = "online_url";

	public static final String KEY_SUBJECT = "Subject";

	public static final String KEY_MSG_ID = "Message_ID";

	public static final String KEY_MSG_DETAIL = "Message";

	/**
	 * The read key holds Date_Read, a date name rather than an id.
	 */
	public static final String KEY_MSG_READ_ID = "Date_Read";

	public static final String SEARCH_KEY = "searchkey";

	public static final String UNREAD_MSGS = "Unread_Messages";

	public static final String REDEEM_DATE = "Transaction_Date";

	public static final String POINTS = "Points";

	/**
	 * The text message is also the tag that NewAccount reads for server errors.
	 */
	public static final String BEACON_MESSAGE = "message";

	public static final String BEACON_ACTION = "action";

	public static final String BEACON_BRAND_NAME = "Brand_Name";

	public static final String BEACON_DEAL_ID = "deal_id";

	public static final String BEACON_POPUP_HEADER = "popup_header";

	public static final String BEACON_POPUP_MESSAGE = "popup_message";

	public static final String BEACON_TIMER = "timer";
	
	public static final String BEACON_HOT_DEAL = "HotDeal_ID";

	public static final String BEACON_NOOF_DEALS = "No_Of_Deals";
	
	public static final String DEAL_TYPE= "Deal_Type";
	
	public static final String DISTANCE = "Distance";
	
	/**
	 * These labels contain spaces and a dash, so they cannot serve as XML element names; any copy
	 * compared against them must match character for character.
	 */
	public static final String BR_MESSAGE = "Show Message";

	public static final String BR_SIGNAGE = "Signage";

	public static final String BR_PRODUCT_LIST = "Product Detail List";

	public static final String BR_NO_ACTION = "Take No Action - Ignore";

	public static final String BR_PRODUCT_DETAIL = "Product Detail Page";

	public static final String ENTER_REGION = "enter_near_action";

	/**
	 * Each numbered slider from 1 to 5 has a base key plus _Alt and _Link variants, built on the
	 * same pattern.
	 */
	public static final String SLIDER_1 = "Slider_1";

	public static final String SLIDER_1_ALT = "Slider_1_Alt";

	public static final String SLIDER_1_LINK = "Slider_1_Link";

	public static final String SLIDER_2 = "Slider_2";

	public static final String SLIDER_2_ALT = "Slider_2_Alt";

	public static final String SLIDER_2_LINK = "Slider_2_Link";

	public static final String SLIDER_3 = "Slider_3";

	public static final String SLIDER_3_ALT = "Slider_3_Alt";

	public static final String SLIDER_3_LINK = "Slider_3_Link";

	public static final String SLIDER_4 = "Slider_4";

	public static final String SLIDER_4_ALT = "Slider_4_Alt";

	public static final String SLIDER_4_LINK = "Slider_4_Link";

	public static final String SLIDER_5 = "Slider_5";

	public static final String SLIDER_5_ALT = "Slider_5_Alt";

	public static final String SLIDER_5_LINK = "Slider_5_Link";

	public static final String KEY_FAVORITED = "Favorite";

	public static final String KEY_RATED = "Rated";


	public static final String DESCRIPTION = "Description";

	public static final String STORE_DEAL_COUNT = "store_deal_count";
	
	/**
	 * Nine of the ten keys from here down to CANCEL are registered in the image map; ACCESSIBILITY
	 * is the one that is not.
	 */
	public static final String FEATURED = "featured";

	public static final String ALLDEALS = "alldeals";

	public static final String DEALLIST = "deallist";

	public static final String SIGNAGE = "signage";

	public static final String ACCESSORY = "accesssory";

	public static final String TRENDING = "trending";

	public static final String ACCESSIBILITY = "accessibility";

	public static final String PEOPLE = "people";

	public static final String HOTDEAL = "hotdeal";

	public static final String CANCEL = "cancel";

	// map of all the loadable image names, by their keys
	private static HashMap<String, String> loadableImageNameMap = new HashMap<String, String>(
			8);

	static {
		// Each key maps to an identical string, so getImageName returns its argument for these
		// nine keys and null for anything else, including ACCESSIBILITY and null.
		loadableImageNameMap.put(TRENDING, "trending");
		loadableImageNameMap.put(ALLDEALS, "alldeals");
		loadableImageNameMap.put(PEOPLE, "people");
		loadableImageNameMap.put(HOTDEAL, "hotdeal");
		loadableImageNameMap.put(DEALLIST, "deallist");
		loadableImageNameMap.put(ACCESSORY, "accesssory");
		loadableImageNameMap.put(CANCEL, "cancel");
		loadableImageNameMap.put(SIGNAGE, "signage");
		loadableImageNameMap.put(FEATURED, "featured");
	}

	/**
	 * @param image_key
	 * @return The name of image pointed by image_key
	 */
	public static String getImageName(String image_key) {

		// Example: "hotdeal" gives "hotdeal", but "Hotdeal" gives null, because keys are matched
		// exactly.
		return loadableImageNameMap.get(image_key);
	}

	/**
	 * ALL and ALL_CATEGORIES are not in the image map, so getImageName returns null for them.
	 */
	public static final String ALL = "All";

	public static final String ALL_CATEGORIES = "All Categories";

}
