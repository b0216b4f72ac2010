package com.almefen.bluloc.sdk;

public abstract class BaseSettings {
	
	public static final String BASE_PATH = "/m2b/matooi/rest";
	public static final String EMAIL_POSTFIX = "@users.example";
	
	/**
	 * The maximum time to wait for a server response.
	 */
	public static final long MAX_REQUEST_TIME = 60000;
	
	private static final int PORT_DEFAULT = 80;
	private static final int PORT_SSL = 443;
	
	// *******************************
	// AbstractApi Version
	// *******************************
	public static final String getSdkVersionNumber() {
		return "1.5.38";
	}
	
	// *******************************
	// Server settings
	// *******************************
	
	/**
	 * The URL of the REST server. This value will automatically be used to update
	 * the corresponding value in {@link SharedPreferences}.
	 * 
	 * @return
	 */
	public abstract String getServer();
	
	/**
	 * Returns the port of the backend server.
	 * The port is equal to the URL's protocol (e.g. 80 for http, 443 for https).
	 * @return
	 */
	public static final int getPort(String server) {
		if (server.startsWith("https://"))
			return PORT_SSL;
		else
			return PORT_DEFAULT;
	}
}
