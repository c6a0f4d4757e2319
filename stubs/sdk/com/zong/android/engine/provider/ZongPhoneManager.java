package com.zong.android.engine.provider;

import android.content.Context;

/**
 * Stand-in for the Zong SDK's ZongPhoneManager, which reads the phone's state.
 */
public class ZongPhoneManager {

	private static final ZongPhoneManager instance = new ZongPhoneManager();

	public static ZongPhoneManager getInstance() {
		return instance;
	}

	public PhoneState getPhoneState(Context context) {
		return new PhoneState();
	}
}
