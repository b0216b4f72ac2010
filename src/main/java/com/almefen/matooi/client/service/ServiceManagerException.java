package com.almefen.matooi.client.service;

/**
 * Simple superclass for service manager exceptions.
 *
 */
public class ServiceManagerException extends Exception {

	/** nested exception */
	private Throwable cause;

	/**
	 * Constructor.
	 *
	 * @param p_message
	 *            message
	 */
	public ServiceManagerException(final String p_message) {
		super(p_message);
	}

	/**
	 * Constructor to manage nested exceptions.
	 *
	 * @param p_message
	 *            message
	 * @param p_cause
	 *            base exception
	 */
	public ServiceManagerException(final String p_message, final Throwable p_cause) {
		super(p_message);

		// Kept in this class's own field, not passed to super, so getCause() returns null. Only
		// toString shows the nested exception.
		this.cause = p_cause;
	}

	/**
	 * prints message and also base exception
	 */
	@Override
	public String toString() {
		// Example: "...: Missing dependency. Nested Exception: " followed by the nested
		// exception's toString.
		String s = super.toString();
		if (cause != null) {
			s += " Nested Exception: " + cause.toString();
		}
		return s;
	}
}
