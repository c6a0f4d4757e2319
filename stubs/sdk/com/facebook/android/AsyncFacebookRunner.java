package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: runs graph requests and logout on
 * a background thread and answers through a RequestListener. There is no network: every graph
 * path answers the signed-in user, made from the session's token.
 */
public class AsyncFacebookRunner {

	/**
	 * Told how a request ended; the stand-in only ever completes.
	 */
	public interface RequestListener {
		public void onComplete(String response, Object state);
		public void onIOException(IOException e, Object state);
		public void onFileNotFoundException(FileNotFoundException e, Object state);
		public void onMalformedURLException(MalformedURLException e, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook mFb;

	public AsyncFacebookRunner(Facebook fb) {
		mFb = fb;
	}

	/**
	 * Answers {"id":"fb<n>","name":"Facebook User <n>"}, where n is read from the token, so one
	 * token is always one user.
	 */
	public void request(String graphPath, final RequestListener listener) {
		final String uid = Long.toString(String.valueOf(mFb.getAccessToken()).hashCode() & 0xffffffffL);
		new Thread() {
			public void run() {
				listener.onComplete("{\"id\":\"fb" + uid + "\",\"name\":\"Facebook User " + uid + "\"}", null);
			}
		}.start();
	}

	/**
	 * Ends the session; answers "true" as a finished logout.
	 */
	public void logout(Context context, final RequestListener listener) {
		mFb.setAccessToken(null);
		new Thread() {
			public void run() {
				listener.onComplete("true", null);
			}
		}.start();
	}
}
