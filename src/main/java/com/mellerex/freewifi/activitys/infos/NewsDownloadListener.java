/*
 * Hands each web page download to another app by starting an ACTION_VIEW intent for the URL from
 * the news detail activity.
 */
package com.mellerex.freewifi.activitys.infos;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class NewsDownloadListener implements DownloadListener{

	final NewsDetailActivity activity;

	NewsDownloadListener(NewsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Uri uri;
		// Any failure is printed and the download is dropped, for example when no app can view the
		// URI.
		try {
			uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			this.activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
