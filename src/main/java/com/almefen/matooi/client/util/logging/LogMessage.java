/*
 * Holds a level code, a message text and an optional tag; the two-argument constructor leaves the
 * tag null, and getSource returns it.
 */
package com.almefen.matooi.client.util.logging;

public class LogMessage {

	private int level;
	private String message;
	private String tag;

	public LogMessage(int level, String message) {
		this.level = level;
		this.message = message;
	}

	public LogMessage(int level, String message, String tag) {
		this(level, message);
		this.tag = tag;
	}

	public int getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public String getSource() {
		return tag;
	}
}
