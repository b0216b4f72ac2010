/*
 * Throws the standard exceptions when an argument check fails: NullPointerException for null
 * references, and IllegalArgumentException for false conditions or for parameters that are the
 * same. The checkNotNull variants return their argument, so a check can wrap an assignment.
 */
package com.almefen.tools.pipeline.core.builder;

/**
 * Argument checks of the pipeline builders.
 */
public final class Preconditions {

	private Preconditions() {
	}

	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	public static <T> T checkNotNull(T reference, Object message) {
		if (reference == null) {
			// String.valueOf turns a null message into the text "null" instead of failing.
			throw new NullPointerException(String.valueOf(message));
		}
		return reference;
	}

	public static void checkArgument(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void checkArgument(boolean expression, String template, Object... args) {
		if (!expression) {
			// The message is only formatted when the check fails.
			throw new IllegalArgumentException(String.format(template, args));
		}
	}

	/**
	 * @return the param, if it is not null.
	 */
	public static <T> T checkParamNotNull(T param, String paramName) {
		if (param == null) {
			throw new NullPointerException("The parameter " + paramName + " must not be null.");
		}
		return param;
	}

	public static void checkParamNotSame(Object a, String nameA, Object b, String nameB) {
		// Parameters count as the same if they are one reference or equal by equals, so two nulls
		// also fail.
		if (a == b || (a != null && a.equals(b))) {
			throw new IllegalArgumentException("The parameters " + nameA + " and " + nameB + " must not be the same.");
		}
	}
}
