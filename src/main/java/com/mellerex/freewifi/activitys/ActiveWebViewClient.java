/*
 * Reports a WebView's page events to its ActiveWebViewActivity. When the activity's own webUrl
 * finishes loading, showFileChooser is posted on the activity's emptyHandler. When any other
 * non-empty URL finishes without an error, message 1004 is sent to its handler one second later. A
 * load error sends message 1001 at once. The hasError flag links these steps: onPageStarted clears
 * it and onReceivedError sets it, so it only covers the current load.
 */
package com.mellerex.freewifi.activitys;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ActiveWebViewClient extends WebViewClient {

	final ActiveWebViewActivity activity;

	ActiveWebViewClient(ActiveWebViewActivity _activity) {
		super();
		activity = _activity;
	}

	/**
	 * True from a load error until the next page starts; it keeps a failed page from also
	 * triggering message 1004.
	 */
	boolean hasError = false;

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (url.equals(activity.webUrl)) {
			activity.emptyHandler.post(new Runnable() {
				@Override
				public void run() {
					ActiveWebViewActivity.showFileChooser(activity);
				}
			});
		} else if (!hasError && url != null && !"".equals(url)) {
			activity.handler.sendEmptyMessageDelayed(1004, 1000);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		hasError = false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.handler.sendEmptyMessage(1001);
		hasError = true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link is recorded as currentUrl; those of the campaign's site load in this WebView,
		// others open in the browser (openLink). Returning true skips default handling.
		activity.currentUrl = url;
		activity.openLink(activity.currentUrl);
		return true;
	}
}
