/*
 * Event for screen state changes, carrying one of four MicroEvents values under the SCREEN_EVENT
 * macro category.
 */
package com.telletia.infra.utils.system;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.macros.IMacroEventsType;

public class ScreenEvent extends EventListener
{
	public static enum MicroEvents
	{
		KEY_GUARD_UNLOCK,
		SCREEN_ON,
		SCREEN_ON_LOCKED,
		SCREEN_OFF
	}
	
	public ScreenEvent(MicroEvents type)
	{
		super(type);
	}
	@Override
	public MicroEvents getMicroType()
	{
		// The cast relies on the constructor having been given a MicroEvents value.
		return (MicroEvents) this.microType;
	}
	@Override
	public int getMacroType()
	{
		return IMacroEventsType.SCREEN_EVENT;
	}
	
}
