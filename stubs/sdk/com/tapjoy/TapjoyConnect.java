package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for the Tapjoy SDK's TapjoyConnect, the offer wall. It connects to nothing and shows
 * no offers.
 */
public class TapjoyConnect {

	private static final TapjoyConnect instance = new TapjoyConnect();

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userId) {
	}

	public void showOffers() {
	}
}
