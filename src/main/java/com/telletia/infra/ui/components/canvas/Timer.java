/*
 * Turns the view's per-frame PRIVATE_ENTER_FRAME events into scheduled ticks: start registers this
 * timer with the view, each frame compares the clock with the next deadline, and a due tick flags
 * a redraw and dispatches to this timer's own listeners.
 */
package com.telletia.infra.ui.components.canvas;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.macros.IMacroEventsType;

/**
 *This class used as a timer driven by the game view's enter frame events
 *    to use it just : 
 *    1. initiate new instance
 *    2. set the time schedule and repeat counting
 *    3. start the timer
 *    A SCHEDULE event is dispatched on every elapsed schedule, and a FINISHED
 *    event once the repeat count (when not 0) is reached
 *
 */
public class Timer extends EventDispatcher  implements IEventListener{
	private EventListener scheduleListener;
	private EventListener finishListener;
	/**
	 * One-based index of the next interval to wait for; the next tick is due after startingTime +
	 * scheduleMillisecounds * scheduleTicks.
	 */
	private int scheduleTicks;
	protected GameGenView gameView;
	protected long startingTime;

	protected int reapeatCount;
	public int getScheduleTicks() {
		return scheduleTicks;
	}

	protected long scheduleMillisecounds=0;
	protected int currentReapeatCount;
	private boolean isRunning;

	public Timer(GameGenView gameView) {
		this.gameView=gameView;
		scheduleListener = new UiEvent(UiEvent.MicroEvents.SCHEDULE);
		finishListener = new UiEvent(UiEvent.MicroEvents.FINISHED);
	}
	public Timer(GameGenView gameView,long schdulingMillisecound,int repeatCount) {
		this(gameView);
		setTimer(schdulingMillisecound,repeatCount);
	}
	
	public void setTimer(long schdulingMillisecound,int repeatCount){
		scheduleMillisecounds=schdulingMillisecound;
		this.reapeatCount=repeatCount;
		
	}


	

	@Override
	public void onReceivingEvent(EventListener event) {
		switch (event.getMacroType()) {
		case IMacroEventsType.PRIVATE_UI_EVENT:
			onGettingPrivateUiEvent((PrivteUiEvent)event);
		}
		
	}

	private void onGettingPrivateUiEvent(PrivteUiEvent event) {
		switch (event.getMicroType()) {

		case PRIVATE_ENTER_FRAME:
			long currentTime=System.currentTimeMillis();
			// With no positive schedule a tick fires on every frame. Otherwise scheduleTicks jumps
			// past the current time, so missed intervals fire only once: starting at 0 with 100
			// ms, a frame at 130 fires and sets ticks to 2 (deadline 200), and a later frame at
			// 450 fires once and sets ticks to 5.
			if (scheduleMillisecounds<=0||startingTime+scheduleMillisecounds*scheduleTicks < currentTime ) {
				
				if (scheduleMillisecounds>0) {
				scheduleTicks=(int) ((currentTime-startingTime)/scheduleMillisecounds)+1;
				}
				
				gameView.needToUpdateView=true;
				if (reapeatCount!=0) {
					currentReapeatCount++;
					if (currentReapeatCount == reapeatCount) {
						// On the last repeat the timer unregisters and FINISHED is dispatched
						// before the final SCHEDULE.
						stop();
						dispatchEvent(finishListener);
					}
					
				}
				
			dispatchEvent(scheduleListener);
				
			}
			break;
		

		}
		
	}
	
	public void reset (){
		// Moves the base time without resetting scheduleTicks, so with ticks at 5 and 100 ms the
		// next tick comes 500 ms after the reset.
		startingTime=System.currentTimeMillis();
	}
	public void start (){
		isRunning=true;
		// Restarting clears the repeat progress and makes the first tick due one schedule after
		// now.
		currentReapeatCount=0;
		scheduleTicks=1;
		gameView.addEventListener(PrivteUiEvent.MicroEvents.PRIVATE_ENTER_FRAME, this);
		startingTime=System.currentTimeMillis();
	}
	
	public void stop (){
		isRunning=false;
		gameView.removeEventListener(PrivteUiEvent.MicroEvents.PRIVATE_ENTER_FRAME, this);
		startingTime=0;
	}
	public long getScheduleMillisecounds() {
		return scheduleMillisecounds;
	}
	@Override
	public String getIdentity() {
		return id;
	}
	public boolean isRunning() {
		return isRunning;
	}
}
