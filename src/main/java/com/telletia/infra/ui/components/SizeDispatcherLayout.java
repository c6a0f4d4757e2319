/*
 * A relative layout that announces every change to its own size as a SizeChangeEvent, sent through
 * its own event dispatcher. Listeners register with that dispatcher by event type.
 */
package com.telletia.infra.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.SizeChangeEvent;

/*
 * custom implementation of relativelayout that dispatches a size changed event
 */
public class SizeDispatcherLayout extends RelativeLayout implements IEventDispatcher {
	/**
	 * All the listener methods below delegate to this dispatcher, which is built with this layout
	 * passed in.
	 */
	EventDispatcher ev = new EventDispatcher(this);
	
	public SizeDispatcherLayout(Context context) {
		super(context);
	}
	
	public SizeDispatcherLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SizeDispatcherLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The event carries the new width and height under SIZE_CHANGE and is sent before
		// super.onSizeChanged is called.
		ev.dispatchEvent(new SizeChangeEvent(SizeChangeEvent.MicroEvents.SIZE_CHANGE, w, h));
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void addEventListener(Enum<?> type, IEventListener listener) {
		ev.addEventListener(type, listener);	
	}

	public boolean removeEventListener(Enum<?> type, IEventListener listener) {
		return ev.removeEventListener(type, listener);		
	}

	public void dispatchEvent(EventListener event) {
		ev.dispatchEvent(event);
	}

	public void removeAllListeners() {
		ev.removeAllListeners();		
	}
	
	/**
	 * Returns the same fixed identity string for every instance.
	 */
	public String getIdentity()
	{
		return "SizeDispatcherLAyout";
	}
	
	public void setIdentity(String id)
	{
		throw new IllegalArgumentException("Not implemented");
	}
	

}
