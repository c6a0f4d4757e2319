package com.telletia.infra.protocol;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.macros.IMacroEventsType;
import com.telletia.infra.protocol.dataobjects.DataObject;

/**
 * Wraps one DataObject. The micro type is always DATA and the macro type is always DATA_EVENT.
 */
public class DataEvent extends EventListener {

	// ---- members -----------------------------------------------------------
	
	public enum MicroEvents {
		DATA;
	}
	
	private DataObject data;
	
	// ---- constructors ------------------------------------------------------
	
	/**
	 * constructor. 
	 * @param data - the DataObject carried by this event
	 */
	public DataEvent(DataObject data){
		super(MicroEvents.DATA);
		// Stored as given, with no null check, and returned unchanged by getData().
		this.data = data;
	}

	// ---- methods -----------------------------------------------------------
	
	@Override
	public MicroEvents getMicroType(){
		// The constructor only ever passes MicroEvents.DATA, so this cast matches what the class
		// stores.
		return (MicroEvents)microType;
	}
	
	/**
	 * gets the macro type
	 * @return {@link IMacroEventsType#DATA_EVENT}
	 */
	@Override
	public int getMacroType() {
		return IMacroEventsType.DATA_EVENT;
	}

	/**
	 * Returns the contained DataObject that caused the DataEvent.
	 * @return DataObject
	 */
	public DataObject getData() {
		return data;
	}
	
}
