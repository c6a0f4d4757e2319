package com.zong.android.engine.activities;

import java.io.Serializable;

/**
 * Stand-in for the Zong SDK's ZongPricePointsElement: one price of a payment request.
 */
public class ZongPricePointsElement implements Serializable {

	private final float amount;

	ZongPricePointsElement(float amount) {
		this.amount = amount;
	}

	public float getAmount() {
		return amount;
	}
}
