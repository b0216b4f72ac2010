package com.almefen.bluloc.sdk.ble.intern;

/**
 * class for storing error message
 */
@Deprecated
public class BleError {
	
	/** Reason for the error: the user disabled bluetooth */
	public static String BLUETOOTH_NOT_ENABLED = "bluetooth not enabled";
	
	private String message;
	
	/**
	 * Stores the message unchanged; getDefaultMessage returns it as is.
	 */
	public BleError(String message) {
		this.message = message;
	}

	public String getDefaultMessage() {
		return message;
	}
}
