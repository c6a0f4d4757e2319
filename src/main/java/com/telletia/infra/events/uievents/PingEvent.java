/*
 * Event whose type is one of its own two enum values; getMicroType narrows to that enum, and the
 * cast holds because the constructor accepts only it.
 */
package com.telletia.infra.events.uievents;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.macros.IMacroEventsType;

public class PingEvent extends EventListener {

	public PingEvent(MicroEvents type) {
		super(type);
	}

	@Override
	public int getMacroType() {
		return IMacroEventsType.GAME_PING_EVENT;
	}
	
	public enum MicroEvents{
		CALL_PING,
		CALL_RECONNECT
	}
	
	public MicroEvents getMicroType(){
		return (MicroEvents) microType;
	}

}
