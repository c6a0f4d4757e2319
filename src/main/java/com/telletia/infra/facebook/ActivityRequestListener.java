/*
 * Request listener tied to an activity: it shows the activity's loading indicator while a request
 * runs, calls actionFB when one completes and shows a fixed error popup on failure.
 */
package com.telletia.infra.facebook;

import com.telletia.infra.activities.IApplicationActivity;
import com.telletia.infra.utils.MyLog;

public abstract class ActivityRequestListener extends BaseRequestListener{
	
	private IApplicationActivity iActivity;
	/**
	 * When true, FBConnect sends errors to SessionEvents auth listeners instead of to
	 * onRequestError.
	 */
	private boolean mustConnect;
	
	public ActivityRequestListener(IApplicationActivity activity, boolean mustConnect){
		this.iActivity = activity;
		this.mustConnect = mustConnect;
	}
	
	public boolean isMustConnect() { return mustConnect; }
	
	public void onComplete(final String response, final Object state)	{
		MyLog.printLog(this, "response=" + response);
		
		actionFB();
	}
	
	protected abstract void actionFB();
	
	@Override
	public void startRequest()	{
		iActivity.startLoading(null);
	}
	
	@Override
	public void stopRequest()	{
		iActivity.stopLoading(); 
	}

	public void onRequestError(final String error)			{
		iActivity.showPopUp(null, null, "Can't connect to Facebook");
	}
}
