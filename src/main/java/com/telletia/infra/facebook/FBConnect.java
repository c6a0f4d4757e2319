/*
 * Wraps a Facebook SDK client for login, logout and Graph requests, each of which returns silently
 * while the busy flag is set. Login either authorizes through the SDK or, with a valid session,
 * goes straight to a "me" request whose returned id confirms the account. Results go to the
 * caller's ActivityRequestListener or, when there is none or it must connect, to SessionEvents
 * listeners. A confirmed login saves the session through SessionStore; logout and a cancelled
 * authorization clear it with the token.
 */
package com.telletia.infra.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.telletia.infra.utils.MyLog;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FBConnect {
	private Facebook mFb;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Set by login and needed by saveFBData; reset clears it.
	 */
	private Activity mActivity;
	/**
	 * Caller's listener for the current login; its isMustConnect also decides where errors go.
	 */
	private ActivityRequestListener meRequest;
	/**
	 * Facebook id from the last confirmed login; null until then and not cleared by logout.
	 */
	private String fbUid;
	/**
	 * While set, login, logout and request return silently. Dialog callbacks, reset, the logout
	 * listener and the end of a request clear it.
	 */
	private boolean startProcess;
	
	public SessionEvents sessionEvents;

    public FBConnect(Facebook fb)	{
    	mFb = fb;
        mAsyncRunner = new AsyncFacebookRunner(mFb);
        sessionEvents = new SessionEvents();
    }
    
    public Facebook getFacebook() { return mFb; }
    
    /*
     * Restore the facebook session
     */
    public void restore() {
		SessionStore.restore(mFb);
    }
    
    /**
     * While busy, returns without any callback. A valid session with mustAuthorize false skips the
     * SDK screen, so a restored token goes straight to validation; otherwise authorization runs
     * with the given permissions.
     */
    public void login(Activity currentContext, ActivityRequestListener meRequest, 
    		boolean singleSignOn, boolean mustAuthorize, String... permitions)	{
    	if (startProcess) return;
    	startProcess = true;
    	mActivity = currentContext;
    	this.meRequest = meRequest;
    	
    	MyLog.printLog(this, "login  mFb.isSessionValid()=" + mFb.isSessionValid() + "  mFb.getAccessToken()= " + mFb.getAccessToken());
    	// TODO: check if need to call me request or to authorize process 
    	if (mFb.isSessionValid() && !mustAuthorize)			{
    		validationRequest();
    	}
		else				{
			authorize(singleSignOn, permitions);
		}
    }
    
    /***********************************************************************************
     * Authorize
     **********************************************************************************/
    private void authorize(boolean singleSignOn, String... permitions) {
    	MyLog.printLog(this, "authorize  singleSignOn=" + singleSignOn + "  forwardListener=" + meRequest);
    	// Calls the listener's stopRequest before handing control to the SDK login screen.
    	stopListenerRequest();
    	if(mActivity != null){
    		// With an activity code of -1 the SDK uses its dialog rather than single sign-on.
    		if(singleSignOn)	mFb.authorize(mActivity, permitions, new LoginDialogListener());    //SingleSignOn
    	    else				mFb.authorize(mActivity, permitions, -1, new LoginDialogListener());    //DialogSignOn
    	}
    }

    private final class LoginDialogListener implements Facebook.DialogListener {		
    	/**
    	 * Authorization alone reports nothing; success is announced only after the "me" request
    	 * returns an id.
    	 */
    	public void onComplete(Bundle values)	{
    		validationRequest();
    		startProcess = false;
    	}

    	
    	/**
    	 * Failure routing used throughout: a listener that need not connect gets onRequestError;
    	 * otherwise, or with no listener, SessionEvents auth listeners get onLoginError with the
    	 * code.
    	 */
    	public void onFacebookError(FacebookError error)	{
			if(meRequest != null && !meRequest.isMustConnect()){
				meRequest.onRequestError("onFacebookError " + error.getMessage());
			} else {
				sessionEvents.onLoginError("onFacebookError " + error.getMessage(), error.getErrorCode());
			}
			startProcess = false;
    	}
    	
    	public void onError(DialogError error)	{
    		if(meRequest != null && !meRequest.isMustConnect()){
    			meRequest.onRequestError("onError " + error.getMessage());
    		} else {
    			sessionEvents.onLoginError("onError " + error.getMessage(), error.getErrorCode());
    		}
    		// An error code of -9 also tells logout listeners that a logout begins, after the flag
    		// is cleared.
    		startProcess = false;
    		
    		//not valid session
    		if(error.getErrorCode() == -9)
    			sessionEvents.onLogoutBegin();
    	}
    	
    	/**
    	 * Reports the cancel, then drops the token and stored session so no partial session
    	 * remains.
    	 */
    	public void onCancel()	{
    		if(meRequest != null && !meRequest.isMustConnect()){
    			meRequest.onRequestError("Action Canceled");
    		} else {
    			sessionEvents.onLoginError("Action Canceled", -1);
    		}
    		//not valid session
    		deleteFBData();
    		startProcess = false;
    	}
    	
    	/**
    	 * Reports a failure only while still marked busy with no valid session; once another
    	 * callback has cleared the flag, stopping stays quiet.
    	 */
    	public void onStop()	{
    		if(startProcess && !mFb.isSessionValid())	{
    			if(meRequest != null && !meRequest.isMustConnect()){
    				meRequest.onRequestError("Action stoped with no session created");
    			} else {
    				sessionEvents.onLoginError("Action stoped with no session created", -1);
    			}
    		}
    		startProcess = false;
    	}
    }
 
    /***********************************************************************************
     * ME request
     **********************************************************************************/
    private void validationRequest() {
    	MyLog.printLog(this, "validationRequest  forwardListener=" + meRequest);
    	// The listener's startRequest shows loading until reset calls stopRequest.
    	if(meRequest != null){
    		meRequest.startRequest();
    	}
    	// A fresh runner serves the "me" request, whose reply goes to ValidationRequestListener;
    	// every outcome there ends in reset.
    	AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
    	asyncRunner.request("me", new ValidationRequestListener());
    }
    
    private class ValidationRequestListener implements AsyncFacebookRunner.RequestListener {
		public void onComplete(final String response, final Object state)	{
			try	{
				JSONObject json = Util.parseJson(response);
				// getString throws JSONException when the reply has no id; both FacebookError and
				// JSONException end in onFacebookError.
				fbUid = json.getString("id");
				// The id is stored before callbacks run so they can read getFbUid; the caller
				// hears first, then auth listeners.
				if(meRequest != null){
					meRequest.onComplete(response, state);
				}
				sessionEvents.onLoginSuccess();
				// Must precede reset, which nulls mActivity, since saveFBData skips saving without
				// an activity.
				saveFBData();
			}	catch (FacebookError e)	{
				onFacebookError(e, state);
			}	catch (JSONException e)		{
				onFacebookError(new FacebookError(e.getMessage()), state);
			}
			// On the error path onFacebookError has already reset, so this second call only
			// re-clears fields.
			reset();
		}
		/****************************	NOT COMPLETE TO GET RESPONSE FROM FB	Start ****************************/
		public void onIOException(IOException e, Object state)	{
			// Callers get one generic message; auth listeners get the exception message appended.
			if(meRequest != null && !meRequest.isMustConnect()){
				meRequest.onRequestError("Problem validate Facebook account");
			} else {
				sessionEvents.onLoginError("onIOException Problem validate Facebook account" + e.getMessage(), -1);
			}
			reset();
		}

		public void onFacebookError(FacebookError e, Object state) {
			if(meRequest != null && !meRequest.isMustConnect()){
				meRequest.onRequestError("Problem validate Facebook account");
			} else {
				sessionEvents.onLoginError("onFacebookError Problem validate Facebook account" + e.getMessage(), e.getErrorCode());
			}
			reset();
		}

		public void onFileNotFoundException(FileNotFoundException e, Object state)	{
			if(meRequest != null && !meRequest.isMustConnect()){
				meRequest.onRequestError("Problem validate Facebook account");
			} else {
				sessionEvents.onLoginError("onFileNotFoundException Problem validate Facebook account" + e.getMessage(), -1);
			}
			reset();
		}

		public void onMalformedURLException(MalformedURLException e, Object state)  {
			if(meRequest != null && !meRequest.isMustConnect()){
				meRequest.onRequestError("Problem validate Facebook account");
			} else {
				sessionEvents.onLoginError("onMalformedURLException Problem validate Facebook account" + e.getMessage(), -1);
			}
			reset();
		}
		/****************************	NOT COMPLETE TO GET RESPONSE FROM FB	End ****************************/
	}
    
    /***********************************************************************************
     * LOGOUT
     **********************************************************************************/
    public void logout(Context context)	{
    	if (startProcess) return;
    	startProcess = true;
    	
		// LogoutRequestListener treats every outcome alike, so the local token and stored session
		// are dropped even when the server call fails.
		mAsyncRunner.logout(context, new LogoutRequestListener());
	}
	
    private class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
    	
    	/**
    	 * Clears the flag before notifying so a logout listener can start a new login.
    	 */
    	private void listenerAction()  {
			startProcess = false;
    		deleteFBData();
			sessionEvents.onLogoutFinish();
    	}
    	
    	@Override
		public void onComplete(String response, Object state)  {
			listenerAction();
    	}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			listenerAction();
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state)  {
			listenerAction();
		}

		@Override
		public void onIOException(IOException e, Object state)  {
			listenerAction();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			listenerAction();
		}
    }

    
    /***********************************************************************************
     * GENERAL FB CONNECT FOR REQUEST TO FB USING SDK
     **********************************************************************************/
    public void request(String graphPath, AsyncFacebookRunner.RequestListener listener) {
    	// Dropped silently while busy: the listener then gets no callback at all.
    	if (startProcess) return;
    	startProcess = true;
    	    	
    	// The result goes to the given listener once the busy flag is cleared.
    	mAsyncRunner.request(graphPath, new ProcessEndListener(listener));
    }
    
    private class ProcessEndListener implements AsyncFacebookRunner.RequestListener {
    	private final AsyncFacebookRunner.RequestListener listener;
    	
    	public ProcessEndListener(AsyncFacebookRunner.RequestListener listener) {
    		this.listener = listener;
    	}
    	
		public void onComplete(String response, Object state)  {
			// The flag is cleared before forwarding so the caller's listener may issue the next
			// request from its callback.
			startProcess = false;
			listener.onComplete(response, state);
		}

		public void onFacebookError(FacebookError e, Object state) {
			startProcess = false;
			listener.onFacebookError(e, state);
		}

		public void onFileNotFoundException(FileNotFoundException e, Object state)  {
			startProcess = false;
			listener.onFileNotFoundException(e, state);
		}

		public void onIOException(IOException e, Object state)  {
			startProcess = false;
			listener.onIOException(e, state);
		}

		public void onMalformedURLException(MalformedURLException e, Object state) {
			startProcess = false;
			listener.onMalformedURLException(e, state);
		}
    }
    
	private void deleteFBData() {
		mFb.setAccessToken(null);
		// The stored session goes with the in-memory token, also on a logout after the login's
		// reset has dropped its activity.
		SessionStore.clear();
	}
	
	public void saveFBData() {
		MyLog.printLog(this, "saveFBData mContext = " + mActivity);
		// mActivity is set only between login and reset, so a call at other times saves nothing.
		if (mActivity != null) {
			SessionStore.save(mFb);
		}
	}
	
	private void stopListenerRequest()	{
		 if(meRequest != null) meRequest.stopRequest();
	}
	
	private void reset()	{
		startProcess = false;
		// stopRequest must run before meRequest is nulled, or the listener's stopRequest would be
		// skipped.
		stopListenerRequest();
		mActivity = null;
		meRequest = null;
	}
	
	public String getFbUid() {
		return fbUid;
	}

	public boolean isSessionTokenValid() {
		return mFb.isSessionValid();
	}
	
}
