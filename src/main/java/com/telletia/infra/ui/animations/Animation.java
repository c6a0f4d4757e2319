package com.telletia.infra.ui.animations;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.macros.IMacroEventsType;

/**
 * Note - on every way of running animation , make sure u call: setTarget(<target>)
 * 
 * 
 * Extend this class to pass the onEnterFrame(float timeElapsed) to the 
 * you'r animation, which will be called automatically on every graphic progress
 * 
 * call play() to begin the animation, and stop() to end it
 * 
 * LOOP - let this Animation infinitely run  
 *
 */
public abstract class Animation extends EventDispatcher implements IEventListener {
	
	/**
	 * Passed to setAnimationTime, 0 makes play() leave finishAnimationTime at 0, so
	 * onEnterFrame(0) runs every frame until stop() is called.
	 */
	public static final long LOOP = 0;
	protected GameGenView gameView;
	protected UIComponent target;
	protected boolean isRunning = false;
	/**
	 * -1 means not set yet, and play() throws until setAnimationTime is called.
	 */
	protected long totalTime = -1; // animation running time in milliseconds
	protected long startingTime;
	protected long finishAnimationTime;
	protected EventListener finishListener;
	
	public Animation(GameGenView gameView, UIComponent target) {
		this.gameView = gameView;
		setTarget(target);
		setIdentity("Animation");
		finishListener = new UiEvent(UiEvent.MicroEvents.FINISHED);
	}
	
	public void setTarget(UIComponent target) {
		this.target = target;
	}
	
	public UIComponent getTarget() {
		return target;
	}
	
	public void onReceivingEvent(EventListener event) {
		switch (event.getMacroType()) {
		// UI events
		case IMacroEventsType.UI_EVENT:
			onGettingUiEvent((UiEvent) event);
			break;

		default:
			break;
		}
	}
	
	private void onGettingUiEvent(UiEvent event) {
		switch (event.getMicroType()) {
		case ENTER_FRAME:
			// no finish time means a looping animation
			if (finishAnimationTime == 0) {
				onEnterFrame(0);
			} else {
				long timePass = System.currentTimeMillis() - startingTime;
				// With totalTime 2000 and 500 ms elapsed this gives 0.25. A late frame can deliver
				// a value above 1, so subclasses must handle timeElapsed > 1.
				float progressPercent = (float) timePass / (finishAnimationTime - startingTime);
				onEnterFrame(progressPercent);
				// end in case of reaching some point
				if (progressPercent >= 1) {
					// Stop before dispatching, so a FINISHED listener that calls play() again is
					// not undone by this stop.
					stop();
					dispatchEvent(finishListener);
				}
			}
			break;

		default:
			break;
		}
	}
	
	public void setAnimationTime(long animationMillisecondsTime) {
		this.totalTime = animationMillisecondsTime;
	}
	
	public void play() {
		if (totalTime == -1) {
			throw new IllegalArgumentException("Must set animationTime before running animation");
		}
		isRunning = true;
		
		gameView.addEventListener(UiEvent.MicroEvents.ENTER_FRAME, this);
		// in case of perform 0 seconds transformation animation
		if (totalTime == 0) {
			finishAnimationTime = 0;
		} else {
			startingTime = System.currentTimeMillis();
			finishAnimationTime = totalTime + startingTime;
		}
	}
	
	public void stop() {
		isRunning = false;
		gameView.removeEventListener(UiEvent.MicroEvents.ENTER_FRAME, this);
		startingTime = 0;
		finishAnimationTime = 0;
	}
	
	public String getIdentity() {
		return id;
	}

	public boolean isRunning() {
		return isRunning;
	}
	
	/**
	 * The only method need to implement to make you'r own animation
	 * @param timeElapsed - ranging from 0 to 1
	 */
	protected abstract void onEnterFrame(float timeElapsed);
}
