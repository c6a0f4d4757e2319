package com.telletia.infra.ui.components;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telletia.infra.utils.MyLog;

/**
 * Dialog showing a web page with a loading spinner.
 * Page callbacks are forwarded to the given WebViewClient.
 */
public class DialogWebView extends Dialog{
	
	/************************************************************************************
	 * 
	 * 											Fields
	 * 
	 *************************************************************************************/
	
	private String mUrl;
	private WebViewClient mWebViewClient;
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private LinearLayout dialogLayout;
	/**
	 * Set in onStop so page callbacks arriving afterwards do not show or hide the spinner.
	 */
	private boolean stopped = false;
	private String mSpinnerText;
	
	/**
	 * Makes the WebView fill the vertical layout that holds it.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	
	/************************************************************************************
	 * 
	 * 											C'tor
	 * 
	 *************************************************************************************/
	
	public DialogWebView(Context context, String url, String spinnerText, WebViewClient webViewClient) {
		super(context);
		// mUrl belongs to this instance only. It is read once, when
		// onCreate loads the page.
		mUrl = url;
		mSpinnerText = spinnerText;
		this.mWebViewClient = webViewClient;
	}
	
	/** * {@inheritDoc} */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Creating Spinner
		mSpinner = new ProgressDialog(getContext());
		// Must exist before setSpinnerText, which writes its message. setSpinnerText and
		// setSpinnerVisible therefore only work after onCreate.
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** Connecting to WebView Dialog (Spinner) **/
		setSpinnerText(true, null);
		
		//Creating Linear Layout to hold the WebView
		dialogLayout = new LinearLayout(getContext());
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		// Needs dialogLayout created first since the WebView is added into it. Loading of mUrl
		// starts here.
		setUpWebView();
		// Window features must be requested before content is added, so this has to precede
		// addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Get Current Screen Info and define Webview in Percent of its current Size
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		//Webview width = 90% of Screen width
		int width = (int) (display.getWidth() * .9);
		//Webview height = 90% of Screen height
		int height = (int) (display.getHeight() * .9);
		//Creating new Layout params
		FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(width, height);
		//Add's WebView Layout to the Dialog
		addContentView(dialogLayout, layoutParameters);
	}
	
	/** * {@inheritDoc}*/
	
	@Override
	protected void onStart() {
		MyLog.printLog(this, mSpinnerText + " - Dialog WebView", "onStart()!!!!");
		super.onStart();
		// Cleared so a dialog shown again can show its spinner.
		stopped = false;
	}
	
	/** * {@inheritDoc}*/
	
	@Override
	protected void onStop() {
		MyLog.printLog(this, mSpinnerText + " - Dialog WebView", "onStop()!!!!");
		super.onStop();
		// Dismissed so the spinner window does not outlive the dialog.
		mSpinner.dismiss();
		mUrl = null;
		// From here on, page callbacks fall back to the default WebViewClient behaviour.
		mWebViewClient = null;
		stopped = true;
	}
	
	
	/************************************************************************************
	 * 
	 * 									Public Methods
	 * 
	 *************************************************************************************/
	/**
	 * Set Spinner Text According To Operation Status
	 */
	
	public void setSpinnerText(boolean isConnecting, String operatorText) {
		// A null operatorText keeps the previous text.
		if(operatorText != null){
			mSpinnerText = operatorText;
		}
		if(isConnecting){
			// The literal text "null" is treated the same as no name.
			if(mSpinnerText == null || mSpinnerText.equals("null")){
				mSpinner.setMessage("Connecting" + "...");
			} else{
				mSpinner.setMessage("Connecting to " + mSpinnerText + "...");
			}
		} else{
			mSpinner.setMessage("Disconnecting" + "...");
		}
	}

	public String getmSpinnerText() {
		return mSpinnerText;
	}

	/**
	 * Show or hide The Spinner
	 * True Enables Spinner
	 * False Hide Spinner
	 */
	
	public void setSpinnerVisible(boolean isVisible) {
		if(isVisible){
			mSpinner.show();
		} else{
			mSpinner.hide();
		}
	}
	
	/**
	 * Change Web View Callback Class
	 */
	
	public void setWebViewClient(WebViewClient webViewClient) {
		// A null client makes later callbacks use the default WebViewClient behaviour.
		this.mWebViewClient = webViewClient;
	}
	
	
	/************************************************************************************
	 * 
	 * 									Private Methods
	 * 
	 *************************************************************************************/
	/**
	 * Connecting Web View
	 * Define it as a Dialog (Spinner) , Load Web View Content
	 */
	private void setUpWebView() {
		/** Define Web View **/
		mWebView = new WebView(getContext()) {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean res;
				// Back steps through web history first and closes the dialog only when there is
				// none. It is always consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (canGoBack()) goBack();
					else {
						MyLog.printLog(this, "****Closes the Dialog window****");
						DialogWebView.this.dismiss();
					}
					res = true;
				} else {
					res = super.onKeyDown(keyCode, event);
				}

				return res;
			}
		};
		
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		// The caller's client is never installed directly. This wrapper forwards to it so the
		// spinner and dismiss handling always run.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setLayoutParams(FILL);
		//Loading Page According to mUrl
		mWebView.loadUrl(mUrl);
		dialogLayout.addView(mWebView);
	}
	
	/************************************************************************************
	 * 
	 * 									Web View Callback Class
	 * 
	 *************************************************************************************/
	private class MyWebViewClient extends WebViewClient{
		
		/** * {@inheritDoc}*/
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.printLog(this, "shouldOverrideUrlLoading =>  url=" + url);
			// Lets the caller's client decide about navigation when one is set.
			return (mWebViewClient != null) ? mWebViewClient.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
		}
		
		/** * {@inheritDoc}*/
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			MyLog.printLog(this, "onReceivedError", "errorCode =", errorCode, "description =", description);
			if( mWebViewClient != null){
				mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
			} else {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			// Any load error closes the dialog after the error has been forwarded.
			DialogWebView.this.dismiss();
		}
		
		/** * {@inheritDoc}*/
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.printLog(this, mSpinnerText + "-Dialog WebView", "onPageStarted Webview loading URL: " + url);
			
			if(mWebViewClient != null){
				mWebViewClient.onPageStarted(view, url, favicon);
			} else {
				super.onPageStarted(view, url, favicon);
			}
			// Skipped after onStop so a late page start does not bring the spinner back.
			if(!stopped) mSpinner.show();
		}
		
		/** * {@inheritDoc}*/
		
		@Override
		public void onPageFinished(WebView view, String url) {
			MyLog.printLog(this, mSpinnerText + "-Dialog WebView", "onPageFinished Webview loading URL: " + url);
			if(mWebViewClient != null){
				mWebViewClient.onPageFinished(view, url);
			} else {
				super.onPageFinished(view, url);
			}
			if(!stopped) mSpinner.hide();
		}
		
		/** * {@inheritDoc}*/
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// SSL errors are not forwarded to the caller's client, and the dialog stays open.
			MyLog.printLog(this, mSpinnerText + "-Dialog WebView", "----------onReceivedSslError ");
			// Refuse pages with invalid certificates
			handler.cancel();
		}
	}
}
