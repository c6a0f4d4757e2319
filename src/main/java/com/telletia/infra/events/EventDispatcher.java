/*
 * Keeps, per event type, a list of listeners and calls them in order when an event of that type is
 * dispatched. List changes and each list read during dispatch share one lock, while callbacks run
 * outside it, so a listener may add or remove listeners, itself included, mid-dispatch.
 */
package com.telletia.infra.events;

import com.telletia.infra.utils.Identifyable;

import java.util.ArrayList;
import java.util.Hashtable;

public class EventDispatcher  implements IEventDispatcher, Identifyable {
	
	private Object block = new Object();
	private Hashtable<Enum<?>, ArrayList<IEventListener>> listenres = 
		new Hashtable<Enum<?>, ArrayList<IEventListener>>();

	protected String id = "Dispatcher";
	private IEventDispatcher currentTarget;

	protected EventDispatcher() {
		currentTarget = this;
	}
	
	/**
	 * Dispatched events then report the given dispatcher, not this one, as their currentTarget.
	 */
	public EventDispatcher(IEventDispatcher currentTarget) {
		this.currentTarget = currentTarget;
	}


	public void addEventListener(Enum<?> type, IEventListener listener) {
		if (listener == null) {
			throw new NullPointerException("Listener can't be null");
		}

		synchronized (block) {
			ArrayList<IEventListener> currentListeners = this.listenres.get(type);

			if (currentListeners == null) {
				currentListeners = new ArrayList<IEventListener>();
				currentListeners.add(listener);
				this.listenres.put(type, currentListeners);
			}

			// Skips the listener just put into a new list and any duplicate, so a listener is held
			// at most once per type.
			if (!currentListeners.contains(listener)) {
				currentListeners.add(listener);
			}
		}

	}

	public boolean removeEventListener(Enum<?> type, IEventListener listener) {

		boolean retValue;
		synchronized (block) {
			ArrayList<IEventListener> currentListeners = this.listenres.get(type);
			if (currentListeners == null) {
				return false;
			}

			retValue = currentListeners.remove(listener);

			// Dropping an emptied list makes hasEventListener report false for that type.
			if (currentListeners.size() == 0) {
				this.listenres.remove(type);
			}
		}
		return retValue;
	}

	public void dispatchEvent(EventListener event) {
		if(event == null) return;
		
		ArrayList<IEventListener> currentListeners = this.listenres
				.get(event.getMicroType());
		int i = 0;
		int length = 0;
		
		synchronized (block) {
			length = (currentListeners == null) ? 0 : currentListeners.size();	
		}

		while (i < length) {
			IEventListener listener;
			
			synchronized (block) {
				if (currentListeners == null) return;
				
				length = currentListeners.size();

				if (i >= length)
					return;
				listener = currentListeners.get(i);
			}

			event.currentTarget = currentTarget;
			listener.onReceivingEvent(event);
			
			// After the callback, i moves to the listener's current index, or to i - 1 if it
			// removed itself, so the increment reaches the next entry. Example: in [A, B, C], A
			// removes itself at i = 0, i becomes -1 then 0, and B runs next.
			synchronized (block) {
				length = currentListeners.size();
				int index = currentListeners.indexOf(listener);
				i = (index >= 0) ? index : i - 1;
			}

			i++;
		}
	}

	public boolean hasEventListener(Enum<?> type) {
		return this.listenres.get(type) != null;
	}

	public void removeAllListeners() {
		synchronized (block) {
			// Clearing each list before the map makes a dispatch already holding one of them see
			// size 0 and stop.
			for (ArrayList<IEventListener> currentListeners : listenres.values())
				if (currentListeners != null)
					currentListeners.clear();
			
				this.listenres.clear();
		}
	}

	@Override
	public String getIdentity() {
		return id;
	}

	@Override
	public void setIdentity(String id) {
		this.id = id;
	}
}
