/*
 * Steers navigation inside the help dialog's WebView. Each requested URL is logged and sent as a
 * stats event, then sorted. A close link dismisses the dialog. A link on the help host or the
 * fixed domain is reloaded with account and session parameters, either in the WebView or, when
 * flagged, in an outside viewer. A mailto link becomes a send intent. Links to any other host
 * return false. Each time the dialog is closed, the WebView goes back and drops its history and
 * cache, and the dialog reference is cleared.
 */
package com.telletia.infra.ui.components;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;

public class HelpWebViewClient extends WebViewClient {

	/**
	 * Customized parameters prefix
	 */
	private final String PARAM_EXTERNALID = "ExternalId";
	private final String PARAM_SESSIONID = "SessionId";

	private final String URL_START_PARAMS = "?";
	private final String URL_ADD_PARAM = "&";

	/**
	 * Matched case-insensitively anywhere in the URL and checked before the host test, so it
	 * closes the dialog whatever the host is.
	 */
	private final String CLOSE_LINK_INDEX = "close.aspx";
	private final String OPEN_LINK_IN_INTENT = "intent=true";

	private final String HOST_DOMAIN = "helpdesk-host.example";

	private DialogWebView helpDialogWebView;

	public HelpWebViewClient(DialogWebView helpDialogWebView) {
		this.helpDialogWebView = helpDialogWebView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		MyLog.printLog(this, "*******Help web page*******\n Requested page=" + url);
		AppGenManager.getInstance().statsEvent(this, "NAVIGATE_URL", "Url=" + url);
		if (url.toLowerCase().contains(CLOSE_LINK_INDEX)) { // Web content ask to close the dialog
			AppGenManager.getInstance().statsEvent(this, CLOSE_LINK_INDEX);
			view.goBack();
			view.clearHistory();
			view.clearCache(true);
			helpDialogWebView.dismiss();
			helpDialogWebView = null;
		} else {
			// The help host is read from the configured help link on every call. Subdomains of
			// HOST_DOMAIN match, for example "docs." followed by HOST_DOMAIN, but a host that
			// merely ends with the name without a dot does not.
			String helpHost = Uri.parse(AppGenManager.getInstance().getDB().getGameSettingsData().helpLink).getHost();
			Uri newUrl = Uri.parse(url);
			String newHost = newUrl.getHost();
			if (newHost != null && (newHost.equals(helpHost) || newHost.equals(HOST_DOMAIN) || newHost.endsWith("." + HOST_DOMAIN))) { // it is page of help host
				MyLog.printLog(this, "host=" + Uri.parse(url).getHost(), "helpHost=" + helpHost, "HOST_DOMAIN=" + HOST_DOMAIN);

				if (url.toLowerCase().contains(OPEN_LINK_IN_INTENT)) {
					MyLog.printLog(this, "Opened link url in new intent=" + url);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getConfiguredLinkURL(url)));
					// The dialog closes only if an activity starts. Otherwise the exception is
					// logged and the dialog stays open, and the method still returns true so the
					// WebView does not load the link itself.
					try {
						view.getContext().startActivity(i);
						view.goBack();
						view.clearHistory();
						view.clearCache(true);
						helpDialogWebView.dismiss();
						helpDialogWebView = null;
					} catch (ActivityNotFoundException e) {
						MyLog.printException(this, e);
					}
				} else {
					String urlToBeOpened = getConfiguredLinkURL(url);
					MyLog.printLog(this, "Opened url=" + urlToBeOpened);
					view.loadUrl(urlToBeOpened);
				}
			} else if (url.toLowerCase().startsWith("mailto:")) {

				// The to, body, subject and CC fields of the mailto URL go into an ACTION_SEND
				// intent of type message/rfc822.
				MailTo mailTo = MailTo.parse(url);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
				i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
				i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
				i.putExtra(Intent.EXTRA_CC, new String[] { mailTo.getCc() });
				i.setType("message/rfc822");
				try {
					view.getContext().startActivity(i);
					view.goBack();
					view.clearHistory();
					view.clearCache(true);
					helpDialogWebView.dismiss();
					helpDialogWebView = null;
				} catch (ActivityNotFoundException e) {
					MyLog.printException(this, e);
				}
			} else {
				return false;
			}
		}
		// Links of other hosts return false, which lets the WebView go on loading the requested
		// URL itself. Handled links return true.
		return true;
	}

	/**
	 * Returns a url with added parameters to identify and authenticate the player
	 */
	private String getConfiguredLinkURL(String url) {
		// Returns null for null or empty input. It adds "?" when absent, then ExternalId unless
		// present, then SessionId unless present. For example, "a/page" becomes
		// "a/page?ExternalId=<account>&SessionId=<session>", and "a?x=1" gains
		// "&ExternalId=…&SessionId=…". The presence checks are plain substring tests on the whole
		// URL.
		String newUrl = null;

		if (url != null && url.length() > 0) {
			DataStoredGenManager db;
			String session;
			String account;

			db = AppGenManager.getInstance().getDB();
			session = AppGenManager.getInstance().getApi().getSessionId();
			account = db.getAccountId();
			newUrl = url;

			if (!newUrl.contains(URL_START_PARAMS))
				newUrl += URL_START_PARAMS;

			if (!newUrl.contains(PARAM_EXTERNALID)) {
				if (!newUrl.endsWith(URL_START_PARAMS))
					newUrl += URL_ADD_PARAM;
				newUrl += PARAM_EXTERNALID + "=" + account;
			}

			if (!newUrl.contains(PARAM_SESSIONID))
				newUrl += URL_ADD_PARAM + PARAM_SESSIONID + "=" + session;
		}
		return newUrl;

	}

}
