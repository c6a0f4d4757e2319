/*
 * Reuses TouchEvent objects: obtain returns the most recently recycled event, reset to the new
 * coordinates and type, or builds a new one when none is free; recycle returns events to the pool
 * and ignores null.
 */
package com.telletia.infra.utils;

import com.telletia.infra.events.uievents.TouchEvent;

import java.util.ArrayList;

public class TouchEventPool {
	
	
	private ArrayList<TouchEvent> freeResources = new ArrayList<TouchEvent>();

	/**
	 * Returns a new or initialized TouchEvent from the Pool
	 */
	public TouchEvent obtain(float x, float y, int touchEvent) {
		if (freeResources.isEmpty())
			return new TouchEvent(TouchEvent.MicroEvents.TOUCH_EVENT, x, y, touchEvent);
		else {
			TouchEvent retVal = freeResources.remove(freeResources.size() - 1);
			retVal.setTouchEvent(x, y, touchEvent);
			return retVal;
		}
	}
	
	public void recycle(TouchEvent drawResource) {
		if (drawResource != null) {
			freeResources.add(drawResource);

		}
	}
}
