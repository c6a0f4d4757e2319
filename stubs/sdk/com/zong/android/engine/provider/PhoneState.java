package com.zong.android.engine.provider;

/**
 * Stand-in for the Zong SDK's PhoneState, what the SIM tells about the phone. The stand-in phone
 * has no SIM data: every value is unknown (null), and the game then uses its defaults.
 */
public class PhoneState {

	public String getSimIsoCountry() {
		return null;
	}

	public String getSimOp() {
		return null;
	}

	public String getMsisdn(String country) {
		return null;
	}
}
