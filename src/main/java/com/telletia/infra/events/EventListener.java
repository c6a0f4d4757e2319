/*
 * Base class of dispatched events: microType selects the listeners, and the dispatcher sets
 * currentTarget before each listener call.
 */
package com.telletia.infra.events;

public abstract class EventListener {
	protected Enum<?> microType;
	IEventDispatcher currentTarget;
	
	public EventListener(Enum<?> type){
		microType =  type;
	}
	
	public abstract int getMacroType();
	
	
	public Enum<?> getMicroType() {
		return microType;
	}
	
	public IEventDispatcher getCurrentTarget() {
		return currentTarget;
	}
	
}
