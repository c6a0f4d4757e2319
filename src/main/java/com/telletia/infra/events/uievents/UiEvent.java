package com.telletia.infra.events.uievents;

import com.telletia.infra.events.EventListener;

/**
 * Generic UI event. Listeners are chosen by the MicroEvents constant, not by the macro type.
 */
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
		return 4;
	}
	
	public MicroEvents getMicroType(){
		return (MicroEvents) microType;
	}
	
}
