package com.google.ads;

/**
 * Stand-in for the AdMob SDK's AdRequest: a request for one ad, with nothing to set.
 */
public class AdRequest {

	/**
	 * Why an ad failed to load; the stand-in never reports a failure, so it names none.
	 */
	public enum ErrorCode {
	}
}
