/*
 * Callback a dispatcher invokes with each event of a type the listener registered for.
 */
package com.telletia.infra.events;

public interface IEventListener {
	void onReceivingEvent(EventListener event);
}
