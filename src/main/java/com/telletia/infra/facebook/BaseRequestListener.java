package com.telletia.infra.facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.telletia.infra.utils.MyLog;

/**
 * Base of the request listeners: the error callbacks only log, so a subclass implements
 * onComplete and the loading indicator hooks.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	/** Called when the request starts (show loading). */
	public abstract void startRequest();

	/** Called when the request has ended (hide loading). */
	public abstract void stopRequest();

	public void onIOException(IOException e, Object state) {
		MyLog.printException(this, e, "Facebook request IOException");
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		MyLog.printException(this, e, "Facebook request FileNotFoundException");
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		MyLog.printException(this, e, "Facebook request MalformedURLException");
	}

	public void onFacebookError(FacebookError e, Object state) {
		MyLog.printException(this, e, "Facebook request error");
	}
}
