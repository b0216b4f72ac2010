/*
 * Builds a non-null failure text from a throwable, falling back from the localized message to the
 * plain message to the class's simple name whenever the text is null or empty.
 */
package com.almefen.bluloc.sdk.services.tasks;

public class ExceptionUtils {

	private static final String TAG = ExceptionUtils.class.getSimpleName();
	
	public static final String generateFailureText(Throwable t) {
		String text = t.getLocalizedMessage();
		if (text == null || text.length() == 0) {
			text = t.getMessage();
		}
		if (text == null || text.length() == 0) {
			text = t.getClass().getSimpleName();
		}
		return text;
	}
	
}
