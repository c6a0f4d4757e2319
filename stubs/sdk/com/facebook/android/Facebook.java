package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook Android SDK's Facebook class: the session of one app id. Signing in
 * needs no network and no dialog: authorize completes at once with a token made from the app id,
 * so the same app id always signs in the same Facebook user.
 */
public class Facebook {

	/**
	 * Told when authorize finishes; the stand-in always completes.
	 */
	public interface DialogListener {
		public void onComplete(Bundle values);
	}

	private String mAppId;
	private String mAccessToken;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	/**
	 * Single sign-on; the stand-in has only one way to sign in.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, 0, listener);
	}

	/**
	 * Signs in at once and hands the new token to the listener, as the login dialog would.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		mAccessToken = "fbtoken-" + mAppId;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	/**
	 * Hands back the result of the single sign-on activity. The stand-in signs in without one,
	 * so there is nothing to hand back.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
