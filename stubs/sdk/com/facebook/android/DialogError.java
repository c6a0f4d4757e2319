package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's DialogError, the error of a login dialog. The stand-in
 * has no dialog, so none is ever made; its code would be 0.
 */
public class DialogError extends Throwable {

	public int getErrorCode() {
		return 0;
	}
}
