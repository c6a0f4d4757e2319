/*
 * Turns system screen-on, screen-off and user-present broadcasts into ScreenEvent dispatches.
 * Screen-on is split into two events by whether the keyguard is restricting input. Nothing is
 * received until register is called with a Context. Listeners attach through the IEventDispatcher
 * methods, which all forward to one EventDispatcher created in the constructor.
 */
package com.telletia.infra.utils.system;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.utils.MyLog;

public class ScreenEventReceiver extends BroadcastReceiver implements IEventDispatcher
{
	private EventDispatcher dispatcher;
	IntentFilter sIntentFilt;
	/**
	 * Static, so it becomes true once any instance has been constructed. onReceive checks it
	 * before reporting an unlock.
	 */
	private static boolean isCreated = false;
	
	public ScreenEventReceiver ()
	{
		// The filter lists exactly the three actions that onReceive handles.
		sIntentFilt = new IntentFilter();
  
	    sIntentFilt.addAction(Intent.ACTION_SCREEN_ON);
	    sIntentFilt.addAction(Intent.ACTION_SCREEN_OFF);
	    sIntentFilt.addAction(Intent.ACTION_USER_PRESENT);
	    
	    dispatcher = new EventDispatcher(this);
	    dispatcher.setIdentity("ScreenEventReceiver");
	    
	    isCreated = true;
	}
	
	public void register (Context context)
	{
		MyLog.printLog(this, "register", "context:", (context != null)? context.getClass().getSimpleName() : null);
		if (context != null)
		{
			try
			{
				// Any Throwable is logged rather than rethrown, so callers never see a
				// registration failure.
				context.registerReceiver(this, sIntentFilt);
			}
			catch (Throwable tx)
			{
				MyLog.printException(this, tx, "problem to register");
			}
		}
	}
	
	public void unregister (Context context)
	{
		MyLog.printLog(this, "unregister", "context:", (context != null)? context.getClass().getSimpleName() : null);
		if (context != null)
		{
			try
			{
				// Android throws IllegalArgumentException when unregistering a receiver that is
				// not registered. It is caught and logged here.
				context.unregisterReceiver(this);
			}
			catch (Throwable tx)
			{
				MyLog.printException(this, tx, "problem to unregister");
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_ON))
		{
			KeyguardManager kMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// This is true while the lock screen restricts input, so such a screen-on becomes
			// SCREEN_ON_LOCKED. The later unlock arrives as USER_PRESENT.
			if (!kMgr.inKeyguardRestrictedInputMode())
			{
				dispatchEvent(new ScreenEvent(ScreenEvent.MicroEvents.SCREEN_ON));
			}
			else
			{
				dispatchEvent(new ScreenEvent(ScreenEvent.MicroEvents.SCREEN_ON_LOCKED));
			}
		}
		else if (action.equals(Intent.ACTION_SCREEN_OFF))
		{
			dispatchEvent(new ScreenEvent(ScreenEvent.MicroEvents.SCREEN_OFF));
		}
		else if (action.equals(Intent.ACTION_USER_PRESENT) && isCreated)
		{
			dispatchEvent(new ScreenEvent(ScreenEvent.MicroEvents.KEY_GUARD_UNLOCK));
		}
	}

	/**
	 * Each IEventDispatcher method forwards to the inner dispatcher, whose identity was set in the
	 * constructor.
	 */
	@Override
	public void addEventListener(Enum<?> type, IEventListener listener)
	{
		dispatcher.addEventListener(type, listener);
	}

	@Override
	public void dispatchEvent(EventListener event)
	{
		dispatcher.dispatchEvent(event);
	}

	@Override
	public void removeAllListeners()
	{
		dispatcher.removeAllListeners();
	}

	@Override
	public boolean removeEventListener(Enum<?> type, IEventListener listener)
	{
		return dispatcher.removeEventListener(type, listener);
	}

	@Override
	public String getIdentity()
	{
		return dispatcher.getIdentity();
	}

	@Override
	public void setIdentity(String id)
	{
		dispatcher.setIdentity(id);		
	}
}
