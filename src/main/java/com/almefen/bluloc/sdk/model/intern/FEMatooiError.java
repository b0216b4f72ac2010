package com.almefen.bluloc.sdk.model.intern;

/**
 * An error answered by the server, {"error":{"code":..,"message":..}}, thrown to the failing task.
 */
public class FEMatooiError extends Exception {

	private int code;
	private String message;

	public FEMatooiError() {
	}

	public int getCode() {
		return code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

}
