package com.telletia.infra.inapp;

/**
 * Values the market's billing service answers with.
 */
public class Consts {

	/**
	 * The state of a purchase the market reports.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	/**
	 * The market's answer to a request. The order matters: a value's ordinal is the number the
	 * market service answers (see BillingService.send).
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}
}
