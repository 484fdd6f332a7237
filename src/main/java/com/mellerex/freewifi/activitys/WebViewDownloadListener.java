/*
 * Passes each download the WebView offers to whatever app handles its URL, through an ACTION_VIEW
 * intent, rather than downloading it in the app.
 */
package com.mellerex.freewifi.activitys;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class WebViewDownloadListener implements DownloadListener {

	final WebViewActivity activity;
	
	WebViewDownloadListener(WebViewActivity _activity) {
		activity = _activity;
	}
	
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
