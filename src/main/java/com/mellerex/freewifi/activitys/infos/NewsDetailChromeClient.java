/*
 * Each openFileChooser overload stores the page's upload callback on the activity and then asks it
 * to open its image chooser. The activity thus holds the one pending callback it must answer
 * later. The accept type and capture hints are ignored.
 */
package com.mellerex.freewifi.activitys.infos;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.mellerex.freewifi.util.FileChooserChromeClient;

/** Hands file chooser requests of the web page over to the news detail activity. **/
final class NewsDetailChromeClient extends FileChooserChromeClient {

	final NewsDetailActivity activity;

	NewsDetailChromeClient(NewsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void openFileChooser(ValueCallback<Uri> uploadMsg) {

		// The callback must be stored before the chooser opens, so the activity's result handling
		// can find it.
		activity.uploadMessage = uploadMsg;
		activity.openImageChooser();
	}

	@Override
	public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		activity.uploadMessage = uploadMsg;
		activity.openImageChooser();
	}

	@Override
	public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		activity.uploadMessage = uploadMsg;
		activity.openImageChooser();
	}
}
