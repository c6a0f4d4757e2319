/*
 * Touch event with public, mutable coordinates and action; setTouchEvent fills them and marks the
 * event as new.
 */
package com.telletia.infra.events.uievents;

import android.view.MotionEvent;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.macros.IMacroEventsType;

public class TouchEvent extends EventListener{
	public float x, y;
	public int action;
	/**
	 * Stays false for the type-only constructor, whose default action of 0 equals ACTION_DOWN,
	 * until setTouchEvent runs.
	 */
	public boolean isNew = false;
	/**
	 * These values match Android's MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE.
	 */
	public static final int ACTION_DOWN= 0;
	public static final int ACTION_UP= 1;
	public static final int ACTION_MOVE= 2;
	
	public enum MicroEvents{
		TOUCH_EVENT
	}
	
	public TouchEvent(MicroEvents type) {
		super(type);
	}
	
	public TouchEvent(MicroEvents type, float x, float y, int action) {
		super(type);
		setTouchEvent(x, y, action);
	}

	public TouchEvent(MicroEvents type, int backgroundX, int backgroundY, MotionEvent event) {
		// Coordinates come from the int arguments, not from the MotionEvent, which supplies only
		// getAction().
		this(type, backgroundX, backgroundY, event.getAction());
	}

	public void setTouchEvent(float x, float y, int action){
		this.x = x;
		this.y = y;
		this.action = action;
		this.isNew = true;
	}
	
	public int getMacroType() { return IMacroEventsType.TOUCH_EVENT; }
	public MicroEvents getMicroType(){ return (MicroEvents)microType; }
}
