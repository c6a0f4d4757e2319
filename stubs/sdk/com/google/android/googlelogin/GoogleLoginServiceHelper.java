package com.google.android.googlelogin;

import android.app.Activity;

/**
 * Stand-in for the Google login service helper, the old way to list the device's accounts (the
 * game falls back to it when AccountManager can't be used). There is no such service here: it
 * starts nothing, so no account list comes back and the e-mail field keeps its hint.
 */
public class GoogleLoginServiceHelper {

	public static void getAccount(Activity activity, int requestCode, boolean requireGoogle) {
	}
}
