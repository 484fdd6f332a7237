/*
 * Keeps link navigation inside the activity's WebView and drives its loading view. onPageStarted
 * clears hasError, and onReceivedError sets it and shows state 2. onPageFinished re-enables
 * network images and sets state -1 only if no error came during that load.
 */
package com.mellerex.freewifi.activitys;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewActivityClient extends WebViewClient {

	final WebViewActivity activity;

	WebViewActivityClient(WebViewActivity _activity) {
		super();
		activity = _activity;
	}
	
	boolean hasError = false;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// This is a substring test, so a URL containing "http" or "ftp" anywhere loads here. Any
		// other URL, e.g. "mailto:x", is dropped, because true is returned either way.
		if (-1!=url.indexOf("http")||-1!=url.indexOf("https")
				||-1!=url.indexOf("ftp")) {
			activity.webView.loadUrl(url);
		}

		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.webView.getSettings().setBlockNetworkImage(false);
		
		if (!hasError)
			activity.loadingView.setState(-1);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		hasError = false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		activity.loadingView.setState(2);
		hasError = true;
	}

}
