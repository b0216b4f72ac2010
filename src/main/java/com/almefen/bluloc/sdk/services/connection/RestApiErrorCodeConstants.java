package com.almefen.bluloc.sdk.services.connection;

public interface RestApiErrorCodeConstants {


    int NETWORK_NOT_AVAILABLE          =  100;
    int NWPROTOCOL_NOT_AVAILABLE_CLIENT=  102;

    /*
	 * Configuration
	 */
    int ENGINE_MAINTENANCE_MODE_ERROR  = 104;
    int INVALID_APPKEY_ENGINE_ACCESS   = 105;
    int REQUEST_THRESHOLD_EXCEEDED     = 106;
    int UNKNOWN_APPLICATION            = 107;
    int UNKNOWN_SPHERE_NAME            = 108;
    int SPHERE_NOT_AVAILABLE           = 109;
    int SPHERE_NAME_NOT_ALLOWED        = 110;
    int USER_NOT_ALLOWED_SPHERE_CREATION = 111;
    int PARAMETER_MISSING              = 112;
    int OBJECT_NOT_EXIST               = 113;
    int SPHERE_CONFIG_NOT_EXISTS_ERROR = 114;
    int SPHERE_CONFIG_ALREADY_EXISTS_ERROR = 115;
    int GIVEN_ID_IS_NOT_EQUAL = 116;
    int VALUE_TO_LONG = 117;
    int PARAMETER_ILLEGAL = 118;
    /** JSON has an invalid structure or is damaged*/
    int JSON_PRESENTATION_ILLEGAL = 119;
    /** Error in the implementation off the strategy*/
    int STRATEGY_RUNTIME_ERROR = 120;
    /** The mobile application consists no mobile service with the sphere **/
    int UNSUPPORTED_APPLICATION = 123;

    /*
     * User Accounts
     */
    int INVALID_MAIL_ADDRESS = 200;
    int MAIL_ADDRESS_IN_USE_ERROR       = 201;
    int BLACKLISTED_MAIL_ADDRESS_ERROR  = 202;
    int PASSWORD_TO_WEAK_ERROR          = 204;
    int BLACKLISTED_PASSWORD_ERROR      = 205;
    int ACCOUNT_CLOSED_ERROR = 311;
    int SPHERE_CLOSED_ERROR = 207;
    /**
     * Returns if the confirmation identifier from an
     * account confirmation is not valid.
     */
    int INVALID_CONFIRMATION_IDENTIFIER = 209;
    /**
     * Returns if the account email have been changed and
     * the old email address must be confirmed, before the
     * new email address can become active.
     */
    int ACCOUNT_EMAIL_IN_USE = 312;
    /**
     * Returns in the event that the account haven't been
     * activated, till a customized timeout be expired.
     */
    int ACCOUNT_NOT_CONFIRMED = 313;



    /*
     * User Accounts Errors
     */
    int UNKNOWN_MAIL_ADDRESS = 300;
    int NO_INVITE_POSSIBLE_FOR_THIS_SPHERE = 301;
    int WRONG_INVITE_TOKEN = 302;

    /*Authentication Errors*/
    int FAILED_AUTHENTICATION_ERROR          = 308;
    int FAILED_AUTHORIZATION_ERROR = 309;
    int ACCOUNT_DEACTIVATED_BY_USER_ERROR    = 304;
    int ACCOUNT_DEACTIVATED_BY_ADMIN_ERROR = 310;

    /*Access control errors*/
    int USER_NOT_ALLOWED_ENTITY_CREATION = 702;
    int USER_CANNOT_UPDATE_ENTITY = 704;

    int SERVER_READ_ONLY = 800;

    /**
     * Returns in the case the entity, which will be update don't exists
     */
    int ENTITY_NOT_EXIST_ERROR = 900;
    /**
     * Returns in the case of the given entity id is a duplicates
     */
    int DUPLICATED_ENTITY_ERROR = 901;

    /*
	 * DeviceUser relation
	 */
    int LINK_NOT_EXISTS_ERROR = 1600;


    /*
     * Search
     */
    int TOPIC_ALLREADY_DELETED = 1002;
    int TOPIC_ENTRY_ALLREADY_DELETED = 1003;
    int TOPIC_ENTRY_NOT_EDITABLE = 1004;
    int TOPIC_ENTRY_NOT_EXIST = 1005;

    /*
     * Social Network
     */
    int FACEBOOK_IMPORT_ERROR  = 1950;
    int TERMINATE_CLIENT_THREAD= 1901;

    /*
	 * Generated/internal Errors
	 */
    int SERVICE_ERROR                  =  2121;
	int SOCIAL_NETWORK = 2014;

    int ACCOUNT_DEACTIVATION_ERROR     = 500;
}
