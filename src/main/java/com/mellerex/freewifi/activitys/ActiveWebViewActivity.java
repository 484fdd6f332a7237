/*
 * Shows the campaign page in the base activity's WebView with ActiveWebViewClient in charge of
 * navigation. handler turns the client's messages into loading-view states, and showFileChooser
 * starts the system picker with the base class's request code.
 */
package com.mellerex.freewifi.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * The campaign page driven by ActiveWebViewClient: ActivityWebActivity's screen, where the start
 * page, once loaded, opens the image chooser, and links of its site load in the same WebView.
 */
public class ActiveWebViewActivity extends ActivityWebActivity {
	public static String TAG = "ActiveWebViewActivity";

	/** The last link followed in the page. */
	String currentUrl = null;

	/** Runs the client's work after the page callback returns. */
	Handler emptyHandler = new Handler();

	/** 1001: the page failed to load; 1004: a followed page has loaded. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (1001 == msg.what) {
				loadingView.setState(2);
			} else if (1004 == msg.what) {
				loadingView.setState(-1);
			}
		}
	};

	@Override
	public void init() {
		super.init();
		// The base setup runs first, then the WebView's client is set to an ActiveWebViewClient
		// bound to this activity.
		webView.setWebViewClient(new ActiveWebViewClient(this));
	}

	/** Lets the user pick an image, as the page's own file chooser does. */
	static void showFileChooser(ActiveWebViewActivity activity) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		// The picked image comes back in onActivityResult under fileChooserRequestCode, and the
		// chooser's title is the Chinese text given here.
		activity.startActivityForResult(Intent.createChooser(i, "上传文件"), activity.fileChooserRequestCode);
	}
}
