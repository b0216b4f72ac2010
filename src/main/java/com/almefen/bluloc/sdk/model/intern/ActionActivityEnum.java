/*
 * Two zone movement directions, each holding a numeric code, 0 for leaving and 1 for entering, and
 * a short label.
 */
package com.almefen.bluloc.sdk.model.intern;

/**
 * The Enum ActionActivityEnum.
 */
public enum ActionActivityEnum {

	LEAVING(0, "Leave"), ENTERING(1, "Enter");

	private String actionString;
	public int intval;
	
	private ActionActivityEnum(int intval,String toString) {
		this.intval = intval;
		this.actionString = toString;
	}

	public String getActionString() {
		return actionString;
	}

}
