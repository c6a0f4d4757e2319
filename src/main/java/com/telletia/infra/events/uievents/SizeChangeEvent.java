/*
 * Event carrying the width and height the sender passed as the old size; the narrowed getMicroType
 * cast holds because the constructor takes only this class's enum.
 */
package com.telletia.infra.events.uievents;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.macros.IMacroEventsType;

public class SizeChangeEvent extends EventListener {
	
	private float oldWidth;
	private float oldHeight;
	
	public enum MicroEvents{SIZE_CHANGE}
	
	public SizeChangeEvent(MicroEvents type, float oldWidth, float oldHeight) {
		super(type);
		this.oldHeight = oldHeight;
		this.oldWidth = oldWidth;
	}
	
	public float getOldWidth(){return oldWidth;}
	public float getOldHeight(){return oldHeight;}
	
	public int getMacroType(){
		return IMacroEventsType.SIZE_CHANGE_EVENT;
	}
	
	public MicroEvents getMicroType(){
		return (MicroEvents) microType;
	}
}
