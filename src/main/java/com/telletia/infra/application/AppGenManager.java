package com.telletia.infra.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;

import com.telletia.infra.activities.AppGenActivity;
import com.telletia.infra.activities.AppGenAdapter;
import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.ui.manager.ResolutionException;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.LanguageManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * The main class for reuse from Application LifeCycle
 */
public abstract class AppGenManager extends Application implements IEventDispatcher {
	public static final String FLAG_FORCE_ONCREATE = "ForceOnCreate";
	public static final String FLAG_TO_ACCOUNT = "Account";
	public static final String KEY_PACKAGE_NAME = "packageName";
	public static final String KEY_SCREEN = "screen";
	public static final String KEY_SCREEN_PARAM1 = "param1";
	public static final String KEY_SCREEN_PARAM2 = "param2";
	/**
	 * Filled with the extras of a move-screen broadcast by ExternalGenLaunchReceiver.
	 */
	public static Bundle moveToScreen;
	
	
	/**
	 * Use this field through getInstance!
	 */
	private static AppGenManager instance;

	private String id = "AppGenManager";
	private boolean wasInit = false;

	private EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * Should be called only from local subclass instance
	 */
	protected AppGenManager() {

	}
	
	/**
	 * @return The singleton
	 */
	public static AppGenManager getInstance() {
		// Returns null until onCreate has run for the application, so callers outside the
		// application lifecycle must check for null.
		return instance;
	}

	@Override
	public void onCreate() {
		MyLog.printLog(this, "Application Started");
		
		// The singleton is set here, so getInstance is valid only after the platform has created
		// the application.
		instance = this;

		super.onCreate();
	}
	
	/**
	 * Init the Engine, Manager and all GM resource 
	 */
	public final void init() {
		// Makes init run once. dispose() clears the flag, so a later init runs the whole sequence
		// again.
		if (!wasInit) {
			
			// The flag is set before the steps run, so a repeated call does nothing even if a step
			// below throws.
			wasInit = true;
			// Subclass hook. It runs before the DB, the API and the bitmap manager are
			// initialized.
			preInit(); // call logic
			
			if (getDB().init()) {
				MyLog.printLog(this, "can't crete DataStoredManager DB!!!!!!!");
			}
			
			getApi().init();
		
			getApi().startAPI(0);
			
			// The bitmap manager comes after the DB because it receives getDB().
			if (BmpResourceManager.getInstance().init(getPackageName(), getContentResolver(), getDB())) {
				MyLog.printLog(this, "BMP Resource Manager was initialized");
				BmpResourceManager.getInstance().setResourceResolutionException(getResolutionException());
			} else {
				// When init returns false, only the content resolver is set and no resolution
				// exception is installed.
				BmpResourceManager.getInstance().setContentResolver(getContentResolver());
			}
			
			
			// Runs last, after the DB, the API and the bitmap manager are set up.
			firstTimeInit();
			
		}
		
	}


	/**
	 * Call before start API
	 */
	protected abstract void preInit();


	/**
	 * Init The First time that application starts
	 */
	protected void firstTimeInit() {
	}
	


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.printLog(this, "Application ConfigurationChanged", newConfig);
		super.onConfigurationChanged(newConfig);
	}




	@Override
	public void onLowMemory() {
		MyLog.printLog(this, "Application LowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		MyLog.printLog(this, "Application Finished");
		super.onTerminate();
	}
	
/**
 * Exit the Application  
 * @param activity :
 *            The activity that calls for exit
 * @param logout
 *            exit flag passed on to the implementation
 */
	public abstract void exitApp(Activity activity, boolean logout);
	
	/**
	 * Set Activity 
	 * @param oldActivity :
 *            The activity that executes the action
 * @param intent :
 *            the intent to activate
 * @param oldListener : IProtocolListener 
 * 	          unSubscribe old Listener                     
 * @param forwardObj :       
 *            data object to pass into the new Activity
 * @param toFinish if true, the old activity is finished
 */
	public void setActivity(Activity oldActivity,
			Intent intent,
			IProtocolListener oldListener,
			DataObject forwardObj,
			boolean toFinish) {

		// Starts without a result. The -1 request code is not used because startForResult is
		// false.
		setActivity(oldActivity,intent,oldListener,forwardObj,toFinish, false, -1);

	}
	
	/**
	 * Set Activity 
	 * @param oldActivity :
 *            The activity that executes the action
 * @param intent :
 *            the intent to activate
 * @param oldListener : IProtocolListener 
 * 	          unSubscribe old Listener                     
 * @param forwardObj :       
 *            data object to pass into the new Activity
 * @param toFinish if true, the old activity is finished
 * @param startForResult : if true the oldActivity expect result in onActivityResult
 * @param requestCode create from extend Activiteis and has no meaning in this level
 */
	public void setActivity(Activity oldActivity,
			Intent intent,
			IProtocolListener oldListener,
			DataObject forwardObj,
			boolean toFinish,
			boolean startForResult,
			int requestCode) {
			


		if (oldListener != null) {
			if (getApi() != null) {
				getApi().unSubscribeListener(oldListener);
			}
		}

		// Requires getApi() to be non-null whenever forwardObj is given. The object is queued
		// before the new activity is started.
		if (forwardObj != null) {
			getApi().addForwardDataObject(forwardObj);
		}
		
		if (startForResult == true) {
			oldActivity.startActivityForResult(intent, requestCode);
		} else {
			oldActivity.startActivity(intent);
		}
		
		// Finish old screen if nessary 
		if (toFinish) {

			// The old activity is finished only after it has started the intent.
			oldActivity.finish();
		}
	}
		

	public abstract ApplicationGenAPI getApi();

	protected abstract ResolutionException getResolutionException();
	/**
	 * Add listener for the manager
	 */
	@Override
	public void addEventListener(Enum<?> type, IEventListener pEventListener) {
		dispatcher.addEventListener(type, pEventListener);
		
	}

	/**
	 * Remove listener for the manager   
	 */
	@Override
	public boolean removeEventListener(Enum<?> type, IEventListener pEventListener) {
		return dispatcher.removeEventListener(type, pEventListener);
	}

	/**
	 * Remove the entire listener for this manager
	 */
	@Override
	public void removeAllListeners() {
		dispatcher.removeAllListeners();
	}

	/**
	 * Dispatch the Event to all the listeners
	 */
	@Override
	public void dispatchEvent(EventListener pEvent) {
		dispatcher.dispatchEvent(pEvent);

	
	}

	
	/**
	 * Dispose must be called  
	 */
	public final void onDispose() {
		// Defaults to killing the process after disposal.
		onDispose(true);
	}

	/**
	 * Dispose must be called 
	 * if &kill eq true call kill process to shutdown the app 
	 */
	public final void onDispose(final boolean kill) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				onDisposeNow(kill);						
			}
		}).start();
		
	}

	private void onDisposeNow(boolean kill) {
		MyLog.printLog(AppGenManager.class.getSimpleName(), "~~~~~~~~~~~~~~~~~~~~~~~~~~ onDispose!!!!! ~~~~~~~~~~~~~~~~~~~~", "kill = ", kill);
				
	
		// The bitmap manager is disposed first, before the API signs out.
		BmpResourceManager.getInstance().dispose();
		
		// api might be null already 
		if (getApi() != null)
			getApi().setOnDisposing();
		// Waits 200 ms between signOut and onDispose. An interrupt is only logged and disposal
		// continues.
		if (getApi() != null) {
			getApi().signOut();
		
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				MyLog.printException(this, e);
			}
			getApi().onDispose();
		}
		
		UrlBitmapFactory.getInstance().onDispose();
		
		if (getApi() != null)
			getApi().onDispose();
		if (getDB() != null)
			getDB().onDispose();
		
		// Subclass hook. The base version clears wasInit so that init can run again.
		dispose();
		
		System.gc();
		
		// Killing the process ends everything, so this must stay the last step.
		if (kill) {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}

	}

	protected void dispose() {
		// Overrides should call super, otherwise init stays blocked.
		wasInit = false;
		
	}

public abstract DataStoredGenManager getDB();

/**
 * A missing setting means enabled. Any value other than "true", in any letter case, disables the
 * event.
 */
private boolean isStatsEventEnabled(String eventKey) {
	String val = getDB().getGameSettingsData().getExtraGameSettings(eventKey);
	if (val != null) {
		return Boolean.parseBoolean(val);
	} else {
		return true;
	}
}
/**
 * Report event to Statistics Manager
 * @param screen : source screen
 * @param eventKey
 * @param arugmnets : each param must have the structure key=value
 */
public final void statsEvent(Object screen, String eventKey, String ...arugmnets) {
	// Does nothing when no statistics key is set, not even the settings lookup.
	if (DataStoredGenManager.STATISTIC_APP_KEY != null) {
		boolean enabled = isStatsEventEnabled(eventKey);
		if (!enabled) {
			MyLog.printLog(this, "STATS - "+eventKey+" => DISABLED.");
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		if (arugmnets != null && arugmnets.length > 0) {
			
			for (String string : arugmnets) {
				// Splits at the first '='. For example, "a=b=c" gives key "a" and value "b=c", and
				// "=x" gives an empty key.
				int indexOf = string.indexOf("=");
				if (indexOf < 0) {
					throw new IllegalArgumentException("malformed argumnet param structure key = value. '=' not found.");
				}
				String key = string.substring(0, indexOf);
				// Throws on a repeated key, so the event is not sent at all.
				if (params.containsKey(key)) {
					throw new IllegalArgumentException("double key ["+key+"] - not allowed.");
				}
				String value = string.substring(indexOf+1);
			
				params.put(key, value);
			}
		}
		if (screen != null) {
			// Overwrites any caller argument that uses the key SOURCE_SCREEN.
			params.put("SOURCE_SCREEN", screen.getClass().getSimpleName());
		}
		
		FlurryAgent.onEvent(eventKey, params);
		
		MyLog.printLog(this, "STATS - "+eventKey+", "+params.toString());
	}

}

/**
 * Report event to Statistics Manager
 * @param screen : source screen
 * @param eventKey
 */
public final void statsEvent(Object screen, String eventKey) {
	// The null array is skipped by the null check in the varargs version.
	statsEvent(screen, eventKey, (String[])null);
}
/**
 * report Statistic about error
 * @param errorId user define id for error
 * @param message message for developer
 * @param error object whose class name is reported 
 */
public final void statsError(String errorId, String message, Object error) {
	// error must not be null. Only its simple class name is reported.
	String errorEventName = error.getClass().getSimpleName();
	
	FlurryAgent.onError(errorId, message, errorEventName);
}

public abstract boolean isInstanceOfMainMenu(Activity activity);

protected abstract Intent getMainMenuIntent();

@Override
public String getIdentity() {
	return id;
}

@Override
public void setIdentity(String id) {
	this.id = id;

}

/**
 * Move to MainMenu
 * @param activity
 * @param exitListener
 * @param refreshAccount : if true, the account flag is put on the main menu intent
 * @param forwardData
 * @return true if move to MainManu, else false
 */
public final boolean moveToMainMenu(Activity activity, IProtocolListener exitListener, boolean refreshAccount, DataObject forwardData) {
return moveToMainMenu( activity,  exitListener,  refreshAccount, false, forwardData);
}

/**
 * Move to MainMenu
 * @param activity
 * @param exitListener
 * @param refreshAccount - if true, the account flag is put on the main menu intent
 * @param forceOnCreate - if true, this invoke the MainMenu onCreate() logic.
 * @param forwardData
 * @return true if move to MainManu, else false
 */
public final boolean moveToMainMenu(Activity activity, IProtocolListener exitListener, boolean refreshAccount, boolean forceOnCreate , DataObject forwardData) {
	boolean moved = false;
	// Returns false and does nothing when the activity is already the main menu.
	if(!isInstanceOfMainMenu(activity))
	{
		moved = true;
		Intent intent = getMainMenuIntent();

		// CLEAR_TOP removes the activities above an existing main menu in the task instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (refreshAccount) {
			intent.putExtra(FLAG_TO_ACCOUNT, true);
		}
		if (forceOnCreate) {
			intent.putExtra(FLAG_FORCE_ONCREATE, true);
		}
		
		// The calling activity is always finished.
		getInstance().setActivity(activity, intent, exitListener, forwardData, true);
	}
	return moved;
	
}

public abstract AppGenAdapter getAppGenAdapter(AppGenActivity appGenActivity);

/**
 * @return True if device sound is enabled 
 */
public boolean isDeviceSoundEnabled() {
	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	// Silent and vibrate modes both count as sound disabled.
	return (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
}



public abstract LanguageManager getLanguageManager();





	

}
