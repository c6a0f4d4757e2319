/*
 * Carries a language notification: a MicroEvents kind passed to the EventListener base, plus a
 * string id, an int value and an optional byte array, each returned unchanged by its getter.
 */
package com.telletia.infra.protocol;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.macros.IMacroEventsType;

public class LanguageEvent extends EventListener {
	
	// Declarations ---------------------------------------------------------
	
	public enum MicroEvents {
		PROGRESS_REPORT,
		LANGUAGE_READY ,
		LANGUAGE_FAILED ,
		TEXT_LOADED
	}
	
	private String mId;
	private int mValue;
	
	private byte[] extraData;
	
	// Construction ---------------------------------------------------------
	
	public LanguageEvent(MicroEvents aType, String aID, int aValue, byte[] data) {
		super(aType);
		this.mId = aID;
		this.mValue = aValue;
		
		// Keeps the array reference, not a copy, so later changes by the sender show through
		// getExtraData.
		extraData = data;
	}
	
	// Methods --------------------------------------------------------------------
	
	@Override
	public MicroEvents getMicroType() {
		return (MicroEvents) this.microType;
	}

	@Override
	public int getMacroType() {
		// Reports GAME_EVENT rather than a code of its own, so it shares that macro type with
		// other game events.
		return IMacroEventsType.GAME_EVENT;
	}
	
	public String getTargetId() {
		return this.mId;
	}
	
	public int getValue() {
		return mValue;
	}
	
	public byte[] getExtraData() {
		return extraData;
	}
	
}
