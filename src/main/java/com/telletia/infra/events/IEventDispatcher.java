/*
 * Contract for keeping listeners per event type and sending each event to those registered for its
 * type, with an identity from Identifyable.
 */
package com.telletia.infra.events;

import com.telletia.infra.utils.Identifyable;

public interface IEventDispatcher  extends Identifyable{

	void addEventListener (Enum<?> type, IEventListener listener );
	
	boolean removeEventListener (Enum<?> type, IEventListener listener);

	void dispatchEvent (EventListener event);
	
	/**
	 * Clean all the listeners that registered
	 */
	void removeAllListeners();
	
}
