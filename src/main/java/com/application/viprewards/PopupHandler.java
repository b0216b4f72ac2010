package com.application.viprewards;

/**
 * Callbacks reporting whether an operation succeeded, or failed with a message.
 */
public interface PopupHandler {

	/**
	 * Callback method when success occur
	 */
	void success();

	/**
	 * Callback method when failure occur
	 * 
	 * @param message
	 *            Error Message
	 */
	void failed(String message);
}
