/*
 * Holds four texts, each with a getter and setter and no logic, so a field never set reads as
 * null.
 */
package com.application.viprewards.data;

/**
 * One message.asp record (Utils.mapMessage). readStatus is the Date_Read text, empty while unread.
 */
public class Message {
	private String id;
	private String subject;
	private String detail;
	private String readStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * The text comes back exactly as set, with no conversion to a date or a flag, so each caller
	 * decides read or unread from it.
	 */
	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}
}
