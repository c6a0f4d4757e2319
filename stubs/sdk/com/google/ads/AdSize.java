package com.google.ads;

/**
 * Stand-in for the AdMob SDK's AdSize: the banner sizes the game picks from.
 */
public enum AdSize {
	BANNER, IAB_LEADERBOARD
}
