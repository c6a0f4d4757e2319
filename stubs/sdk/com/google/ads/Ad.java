package com.google.ads;

/**
 * Stand-in for the AdMob SDK's Ad: something that shows an ad.
 */
public interface Ad {
	public boolean isReady();
}
