package com.application.viprewards.util;

import android.content.res.Resources;

/**
 * A validation failure of one form field; subclasses say what is wrong.
 */
public abstract class ValidationError {
	private final String fieldName;

	public ValidationError(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public abstract String getMessage(Resources resources);
}
