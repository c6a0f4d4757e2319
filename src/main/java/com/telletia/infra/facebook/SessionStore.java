package com.telletia.infra.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.telletia.infra.application.AppGenManager;

/**
 * Keeps the Facebook session (its access token) in the app's SharedPreferences across launches.
 */
public class SessionStore {

	private static final String PREFS = "facebook-session";
	private static final String KEY_TOKEN = "access_token";

	private static SharedPreferences prefs() {
		return AppGenManager.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean save(Facebook session) {
		return prefs().edit().putString(KEY_TOKEN, session.getAccessToken()).commit();
	}

	/** @return true if the restored session is valid */
	public static boolean restore(Facebook session) {
		session.setAccessToken(prefs().getString(KEY_TOKEN, null));
		return session.isSessionValid();
	}

	public static void clear() {
		prefs().edit().clear().commit();
	}
}
