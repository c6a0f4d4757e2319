package com.telletia.infra.utils;

/**
 * Implemented by receivers of timer wake-ups, one call per wake-up.
 */
public interface IAnimationTimer {
	/**
	 * A method that is invoked by a timer object when it wakes up
	 * @param action - the action that the timer message carries
	 */
	void onWakeUp(String action);
}
