package com.android.vending.billing;

/**
 * Stand-in for the Android Market's in-app billing service, which the game's BillingService
 * binds to. There is no market here: every request is answered 3, billing unavailable
 * (Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE), so billing is never supported and no
 * purchase ever completes.
 */
public class MarketBillingService {

	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * @param method the request: CHECK_BILLING_SUPPORTED, REQUEST_PURCHASE, RESTORE_TRANSACTIONS
	 *            or CONFIRM_NOTIFICATIONS
	 * @return the answer's response code
	 */
	public int sendBillingRequest(String method) {
		return RESULT_BILLING_UNAVAILABLE;
	}
}
