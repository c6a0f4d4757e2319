package com.zong.android.engine.activities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zong SDK's ZongPaymentRequest, the phone payment handed to ZongPaymentActivity
 * in an intent. It keeps what the game reads back; the stand-in payment screen charges nothing,
 * so the other settings are taken and dropped.
 */
public class ZongPaymentRequest implements Serializable {

	private boolean simulationMode;
	private String transactionRef;
	private final List<ZongPricePointsElement> pricePoints = new ArrayList<ZongPricePointsElement>();

	public void setSimulationMode(boolean simulationMode) {
		this.simulationMode = simulationMode;
	}

	public boolean getSimulationMode() {
		return simulationMode;
	}

	public void setTransactionRef(String transactionRef) {
		this.transactionRef = transactionRef;
	}

	public String getTransactionRef() {
		return transactionRef;
	}

	public void addPricePoint(String uri, float amount, int quantity, String description, String label) {
		pricePoints.add(new ZongPricePointsElement(amount));
	}

	public List<ZongPricePointsElement> getPricepointsList() {
		return pricePoints;
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void setAppName(String appName) {
	}

	public void setCustomerKey(String customerKey) {
	}

	public void setUrl(String url) {
	}

	public void setUserId(String userId) {
	}

	public void setLang(String lang) {
	}

	public void setCurrency(String currency) {
	}

	public void setMno(String mno) {
	}

	public void setCountry(String country) {
	}

	public void setPhoneNumber(String phoneNumber) {
	}
}
