package com.telletia.infra.events.uievents;

import com.telletia.infra.events.EventListener;

public class PingEvent extends EventListener {

	public PingEvent(MicroEvents type) {
		super(type);
	}

	@Override
	public int getMacroType() {
		return 8;
	}
	
	public enum MicroEvents{
		CALL_PING,
		CALL_RECONNECT
	}
	
	/**
	 * The constructor only stores MicroEvents, so this cast holds.
	 */
	public MicroEvents getMicroType(){
		return (MicroEvents) microType;
	}

}
