/*
 * Pauses a GameGenView's animation for a set time with a Timer, then reports back to an
 * IAnimationTimer with the tag passed to pauseAnimationFor. The timer's SCHEDULE event arrives
 * through onReceivingEvent and calls stop(true), which clears the view's animation state and calls
 * onWakeUp.
 */
package com.telletia.infra.utils;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.components.canvas.Timer;

public class AnimationPause implements IEventListener {
	private Timer timer;
	private IAnimationTimer listener;
	private String sleeper;
	private GameGenView gameView;

	public AnimationPause(GameGenView gameView, IAnimationTimer listener) {
		this.timer = new Timer(gameView);
		timer.addEventListener(UiEvent.MicroEvents.SCHEDULE, this);
		this.listener = listener;
		this.gameView = gameView;
	}

	public void pauseAnimationFor(long timeMillisecounds, String sleeper) {
		timer.setTimer(timeMillisecounds, 1);
		this.sleeper = sleeper;
		// Stopping before starting restarts the countdown if a pause is already running, and the
		// new sleeper tag replaces the old one.
		timer.stop();
		timer.start();
		gameView.setAnimationState(true);
	}

	@Override
	public void onReceivingEvent(EventListener event) {
		switch (event.getMacroType()) {
		case 4: // UI events
			onGettingUiEvent((UiEvent) event);
			break;
		}
	}

	public void stop(boolean callWakeUp) {
		timer.stop();
		gameView.setAnimationState(false);
		if (callWakeUp && listener != null)
			listener.onWakeUp(sleeper);
	}

	private void onGettingUiEvent(UiEvent event) {

		switch (event.getMicroType()) {
		case SCHEDULE:
			stop(true);
			break;
		}
	}
}
