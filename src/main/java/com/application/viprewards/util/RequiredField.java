/*
 * A validation error whose message is the required_field_error_msg string resource, with the field
 * name formatted into it.
 */
package com.application.viprewards.util;

import android.content.res.Resources;

import com.application.viprewards.R;

public class RequiredField extends ValidationError {
	public RequiredField(String fieldName) {
		super(fieldName);
	}

	@Override
	public String getMessage(Resources resources) {
		return String.format("" + resources.getString(R.string.required_field_error_msg),
				"" + getFieldName());
	}
}
