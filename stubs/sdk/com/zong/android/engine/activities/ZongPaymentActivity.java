package com.zong.android.engine.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Zong SDK's payment screen, which the game starts for a result with the action
 * "com.zong.mobile.PAYMENT.<package>". No payment can be made here: it ends at once, unpaid
 * (RESULT_CANCELED).
 */
public class ZongPaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
