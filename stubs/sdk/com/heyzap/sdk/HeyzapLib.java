package com.heyzap.sdk;

import android.content.Context;

/**
 * Stand-in for the Heyzap SDK's HeyzapLib, the check-in service. It loads nothing and checks in
 * nowhere.
 */
public class HeyzapLib {

	public static void load(Context context, boolean showNotification) {
	}

	public static void checkin(Context context, String message) {
	}
}
