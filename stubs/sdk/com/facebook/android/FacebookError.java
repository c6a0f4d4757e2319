package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's FacebookError: an error with a message. The stand-in
 * SDK never fails by itself and has no error codes, so the code is always 0.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}

	public int getErrorCode() {
		return 0;
	}
}
