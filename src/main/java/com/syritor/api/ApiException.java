package com.syritor.api;

/**
 * Failure type handed to callbacks by ApiCallHelper. It carries only a display message.
 */
public class ApiException extends Exception {

	private String message;

	/**
	 * Package-private, so only code in com.syritor.api creates these.
	 */
	ApiException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
