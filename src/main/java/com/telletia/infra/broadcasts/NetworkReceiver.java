/*
 * Forwards system connectivity changes to the API as a ConnectionChange data object carrying
 * network type, subtype and availability.
 */
package com.telletia.infra.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.protocol.dataobjects.ConnectionChange;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.MyLog;

public class NetworkReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context ctx, Intent intent) {
		
		MyLog.printLog(this, "NetworkReceiver: "+intent.getAction());
		
		// Any other action reaching this receiver is only logged.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			
			NetworkInfo netInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			String tpyeName = netInfo.getTypeName();
			String subtypeName = netInfo.getSubtypeName();
			boolean currentAvailable = netInfo.isAvailable();
			
			MyLog.printLog(this, "Network Type: "+tpyeName+", subtype: "+subtypeName+ ", available: "+currentAvailable);
			
			// The singleton is set only in AppGenManager.onCreate, and the API may be absent, so
			// in either case the change is logged but not forwarded.
			if (AppGenManager.getInstance() != null && AppGenManager.getInstance().getApi() != null) {
				AppGenManager.getInstance().getApi().listenerDataObjectReciver(new DataObject[] {new ConnectionChange(tpyeName, subtypeName, currentAvailable)});
			}
		}
	}


}
