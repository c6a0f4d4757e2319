/*
 * Event carrying one boolean toggle state that stays writable after construction; getMicroType
 * narrows to its own enum, and the cast holds because only that enum reaches the constructor.
 */
package com.telletia.infra.events.uievents;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.macros.IMacroEventsType;

public class ToggeleChangeEvent extends EventListener{

	private boolean isToggeled;
	
	public enum MicroEvents {
		TOGGELE
	}

	/**
	 * The toggle state defaults to false.
	 */
	public ToggeleChangeEvent(MicroEvents type){
		this(type, false);
	}

	public ToggeleChangeEvent(MicroEvents type, boolean isToggeled) {
		super(type);
		this.isToggeled = isToggeled;
	}

	public int getMacroType(){
		return IMacroEventsType.TOGGLE_CHANGE_EVENT;
	}

	public MicroEvents getMicroType(){
		return (MicroEvents)microType;
	}

	public boolean getIsToggeled() { return isToggeled; }
	public void setIsToggeled(boolean isToggeled) { this.isToggeled = isToggeled; }

}
