package com.almefen.bluloc.sdk;

/**
 * A settings
 * 
 */
public class Settings extends BaseSettings {
	
	/**
	 * Created eagerly; getInstance always returns this same object.
	 */
	private static Settings instance = new Settings();
	
	public static Settings getInstance() {
		return instance;
	}
	
	@Override
	public String getServer() {
		return "https://server.example";
	}
	
	/**
	 * Returns null as shipped, so callers must cope with null.
	 */
	public String getAppKey() {
		// YOUR APP key have to be assigned here
		return null;
	}
	
	public String getSpherename() {
		// YOUR sphere-name have to be assigned here
		return null;
	}
}
