/*
 * Shared string constants for analytics: event type names, payload field names, query parameter
 * names and interval names, plus a numeric type id and a topic. The class has no behaviour;
 * callers put these values into analytics records or read them back, so the string values, not the
 * constant names, are what has to stay stable.
 */
package com.almefen.bluloc.sdk.model.intern;

/**
 * 
 * Strings for analytics events
 *
 */
public class FEAnalyticsKey {

	/**
	 * Event type values; constant names and values do not always agree, for example
	 * TYPE_BLULOC_TRIGGERED holds "bluloc_action_triggered" and TYPE_BLULOC_CHARGE holds
	 * "bluloc_bluloc_charge", so search by value when matching stored events.
	 */
	public final static String TYPE_BLULOC_ACTION_CONFIRMED = "bluloc_action_confirmed";
	public final static String TYPE_BLULOC_ZONE_ENTER = "bluloc_zone_enter";
	public final static String TYPE_BLULOC_ZONE_LEAVE = "bluloc_zone_leave";
	public final static String TYPE_BLULOC_TRIGGERED = "bluloc_action_triggered";
	public final static String TYPE_BLULOC_LOCATION_UPDATE = "bluloc_indoor_location_update";
	public final static String TYPE_BLULOC_CHARGE = "bluloc_bluloc_charge";
	public final static String TYPE_BLULOC_DEVICE_USER_CREATED = "bluloc_device_user_created";
	public final static String TYPE_BLULOC_DWELLING_STARTED = "bluloc_dwelling_started";
	
	/**
	 * Type value outside the bluloc_ prefixed family above.
	 */
	public final static String TYPE_FREE_ANALYTICS = "free_event";

	/**
	 * Declared as long, unlike the int ids in FETypeIds.
	 */
	public final static long ANALYTICSKEYS_TYPE_ID = 2009;

	public final static String TOPIC_CORE = "core";

	/**
	 * Snake_case field keys for event payloads; the latitude, longitude and floor values drop the
	 * user_ prefix that their constant names carry.
	 */
	public final static String KEY_BLULOC_ID = "bluloc_id";
	public final static String KEY_ACTION_ID = "action_id";
	public final static String KEY_USER_HREF = "user_href";
	public final static String KEY_USER_LATITUDE = "latitude";
	public final static String KEY_USER_LONGITUDE = "longitude";
	public final static String KEY_USER_FLOOR = "floor";
	public final static String KEY_ACTION_TYPE = "action_type";

	public final static String KEY_BLULOC_DATA_UUID = "uuid";
	public final static String KEY_BLULOC_DATA_MAJOR = "major";
	public final static String KEY_BLULOC_DATA_MINOR = "minor";
	public final static String KEY_BLULOC_DATA_CHARGE_STATE = "charge_state";
	public final static String KEY_BLULOC_DATA_PROXIMITY = "proximity";
	public final static String KEY_BLULOC_DATA_SIGNAL_STRENGTH = "signal_strength";
	public final static String KEY_STAY_TIME = "stay_time";
	public final static String KEY_DWELLING_TIME = "dwelling_time";
	public final static String KEY_TRIGGERED_CONFIRMED_ID = "triggered_confirmed_id";
	public final static String KEY_CLIENT_ID = "client_id";
	public final static String KEY_DEVICE_USER_ID = "device_user_id";
	public final static String KEY_CLIENT_ACTION_TYPE = "client_action_type";
	public final static String KEY_CLIENT_ACTION_NAME = "client_action_name";
	
	public final static String KEY_TIMESTAMP = "timestamp";
	public final static String KEY_PLATFORM = "platform";
	public final static String KEY_PLATFORM_VERSION = "platform_version";
	public final static String KEY_DEVICE = "device";
	public final static String KEY_SDK_VERSION = "sdk_version";
	/**
	 * The stored key is the exact string "blucloc_href", which differs from the constant name, so
	 * match on this value.
	 */
	public final static String KEY_BLULOC_HREF = "blucloc_href";
	public final static String KEY_CAMPAIGN_ID = "campaignId";
	public final static String KEY_SEGMENTATION_KEY = "segmentationKey";
	public final static String KEY_SEGMENTATION_AS_SET_KEY = "segmentationKeyAsSet";
	public final static String KEY_CUSTOM_TYPE_ID = "custom_type_id";
	
	// Analytics Keys
	public final static String KEY_APP_KEY = "appKey";
	/**
	 * Mostly camelCase keys, unlike the snake_case payload keys above, with ANALYTICS_KEY as the
	 * one snake_case exception; the two groups are not interchangeable.
	 */
	public final static String KEY_DATE_FROM = "dateFrom";
	public final static String KEY_DATE_TO = "dateTo";
	public final static String KEY_LIMIT = "limit";
	public final static String KEY_TYPE_ID = "typeId";
	public final static String KEY_GET_VALUE = "getValue";
	public final static String KEY_ORDER_BY = "orderBy";
	public final static String KEY_GROUP_BY = "groupBy";
	public final static String KEY_INTERVAL = "interval";
	public final static String KEY_ID = "id";
	public final static String KEY_LAST_MODIFICATION = "lastModification";
	public final static String KEY_CREATOR = "creator";
	public final static String KEY_LINKED_HREFS = "linkedHrefs";
	public final static String KEY_LINK_TYPE = "linkType";
	public final static String KEY_SORT_FIELD = "sortFields";
	public final static String KEY_TYPE = "type";
	public final static String ANALYTICS_KEY = "analytics_key";
	
	
	
	// Hour, Day, Week, Month, Year
	public final static String TIME_HOUR = "HOUR";
	/**
	 * Interval names are upper case, unlike every other value in this class.
	 */
	public final static String TIME_DAY = "DAY";
	public final static String TIME_WEEK = "WEEK";
	public final static String TIME_MONTH = "MONTH";
	public final static String TIME_YEAR = "YEAR";
	
}
