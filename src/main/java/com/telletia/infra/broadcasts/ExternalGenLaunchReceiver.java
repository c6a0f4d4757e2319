/*
 * Turns two broadcasts into a launch of the app named in the packageName extra. A move-screen
 * request stores its extras in AppGenManager.moveToScreen and notifies the API, while the widget
 * action sets a one-shot flag.
 */
package com.telletia.infra.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.MyLog;

public class ExternalGenLaunchReceiver extends BroadcastReceiver {

	private static boolean launchFromWidget = false;
	/**
	 * Intent to move screen 
	 */
	public static final String INTENT_MOVE_SCREEN = "com.telletia.intent.action.MOVE_SCREEN";
	/**
	 * Name of flag when starting activity from widgets
	 */
	public static final String INTENT_STARTED_FROM_WIDGET = "STARTED_FROM_WIDGET";

	/**
	 * Reads and clears the flag in one call, so only the first read after a widget broadcast sees
	 * true.
	 */
	public static boolean getLaunchFromWidget(){
		Boolean status = new Boolean(launchFromWidget);
		launchFromWidget = false;
		return status;
	};
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.printLog(this,"onReceive: "+intent.getAction());
		
		boolean needTolaunch = false;
		if (intent.getAction().equals(INTENT_MOVE_SCREEN)) {
			AppGenManager.moveToScreen = intent.getExtras();
			// the main menu moves to the screen on this data, as after a login that names one
			if (AppGenManager.getInstance().getApi() != null) {
				AppGenManager.getInstance().getApi().listenerDataObjectReciver(new DataObject[] {new DataObject(new EnumWrapperGen(EnumWrapperGen.DataTypes.INTERNAL_MOVE_TO_SCREEN_DATA))});
			}
			needTolaunch = true;
		} else if (intent.getAction().equals(AppGenManager.getInstance().getPackageName()+"."+INTENT_STARTED_FROM_WIDGET)) {
			// Reached when the action is the app's package name, a dot and STARTED_FROM_WIDGET, so
			// each app has its own action.
			launchFromWidget = true;
			needTolaunch = true;
		}
		
		
		if (needTolaunch) {
			String packageName = intent.getStringExtra(AppGenManager.KEY_PACKAGE_NAME);
			
			if (packageName != null) {
				Intent tmpIntent = context.getPackageManager().getLaunchIntentForPackage(packageName); 

				// A package with no launcher intent ends handling without starting anything.
				if (tmpIntent == null) { return; }
				Intent startIntent = new Intent();
				startIntent.setComponent(tmpIntent.getComponent());
				startIntent.setAction(Intent.ACTION_MAIN);
				// A receiver's context is not an activity, so Android needs a new task to start
				// one.
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				context.startActivity(startIntent);
			}
			
			
			
		}
	}

}
