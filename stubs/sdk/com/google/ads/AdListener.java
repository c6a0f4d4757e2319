package com.google.ads;

/**
 * Stand-in for the AdMob SDK's AdListener, the receiver of ad load events. The stand-in serves
 * no ads, so it calls none of the receiver's methods.
 */
public interface AdListener {
}
