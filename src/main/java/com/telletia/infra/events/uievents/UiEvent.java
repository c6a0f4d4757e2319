/*
 * Event whose type is one of seven UI enum values; getMacroType reports the UI category and
 * getMicroType narrows to the enum the constructor accepted.
 */
package com.telletia.infra.events.uievents;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.macros.IMacroEventsType;

public class UiEvent extends EventListener{
	
	public enum MicroEvents{
		CLICK,
		INITLIZED,
		GETTING_DATA,
		FINISHED,
		ENTER_FRAME,
		SCHEDULE,
		UNPAUSE
	}
	
	
	public UiEvent(MicroEvents type) {
		super(type);
	}

	public int getMacroType(){
		return IMacroEventsType.UI_EVENT;
	}
	
	public MicroEvents getMicroType(){
		return (MicroEvents) microType;
	}
	
}
