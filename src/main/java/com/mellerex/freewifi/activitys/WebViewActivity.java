/*
 * Shows one web page, named by the WebViewURL extra, under a title bar whose back button is
 * labelled from the kindname extra. init wires the WebView to WebViewActivityClient for page
 * events and links, FileChooserWebChromeClient for file inputs, and WebViewDownloadListener for
 * downloads. Those helpers reach back through the package-private fields webView, loadingView,
 * webUrl, filePathCallback and fileChooserRequestCode. Loading-view states used here are 3 when
 * offline at start, 2 for a missing URL or a refused reload, and -1, which the client sets when a
 * page ends without error.
 */
package com.mellerex.freewifi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.util.ActivityStack;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.views.ReloadListener;
import com.mellerex.freewifi.views.ViewLoading;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;

@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {

	public static String TAG = "WebViewActivity";

	@ViewInject(R.id.title_bar_left)
	private TextView titleBarLeft;

	@ViewInject(R.id.lay_title)
	private View titleLayout = null;

	@ViewInject(R.id.webview)
	WebView webView = null;

	@ViewInject(value = R.id.viewloading)
	ViewLoading loadingView = null;
	
	private Drawable backDrawable;
	
	String webUrl = null;

	@Override
	public void init() {
		// kindname stays null when extras exist without a kindname; the default back label is used
		// only when there are no extras at all.
		String kindname = null;
		if((getIntent() != null) && (getIntent().getExtras() != null)) {
			if(getIntent().getExtras().getString("kindname") != null) {
				kindname = getIntent().getExtras().getString("kindname");
			}
		}else {
			kindname = mActivity.getResources().getString(R.string.str_back);
		}
		backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
		// Compound drawables need bounds before setCompoundDrawables; here the bounds are the
		// drawable's minimum size.
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		titleBarLeft.setCompoundDrawablePadding(12);
		titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);
		titleBarLeft.setText(kindname);

		loadingView.setReloadListener(reloadListener);

		// When offline, set loading state 3; the WebView is still set up and given the page, so the
		// reload listener can load it once the network is back.
		if (!NetworkUtils.isNetworkAvailable(mActivity)) {
			loadingView.setState(3);
		}

		// Shows an empty page and clears the cache, disk files included, before the real URL is
		// loaded further down.
		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		webView.clearCache(true);

		webView.setDownloadListener(new WebViewDownloadListener(this));
		webView.setWebViewClient(new WebViewActivityClient(this));
		webView.setWebChromeClient(new FileChooserWebChromeClient(this));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Images stay blocked while the page loads; WebViewActivityClient.onPageFinished turns
		// them back on.
		webSettings.setBlockNetworkImage(true);
		webSettings.setDomStorageEnabled(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Cached content is used whenever present, even if expired, and the network only
		// otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webUrl = getIntent().getStringExtra("WebViewURL");
		// With no URL nothing loads and state 2 is set; reloadListener also refuses to reload in
		// that case.
		if (webUrl != null) {
			webView.loadUrl(webUrl);
		} else {
			loadingView.setState(2);
		}

	}

	/**
	 * Checks the network first, then that webUrl is non-blank, and only then reloads the current
	 * page. A URL of "  " trims to empty, so it gets state 2.
	 */
	private ReloadListener reloadListener = new ReloadListener() {

		@Override
		public void reload() {
			if (!NetworkUtils.isNetworkAvailable(mActivity)) {
				ToastUtils.showToastText(mActivity, "网络异常,请检测网络");
				loadingView.setState(2);
				return;
			}

			if (webUrl == null || "".equals(webUrl.trim())) {
				loadingView.setState(2);
				return;
			}

			webView.reload();
		}
	};

	/**
	 * Ties the chooser started by FileChooserWebChromeClient to the matching result in
	 * onActivityResult.
	 */
	int fileChooserRequestCode = 1001;

	ValueCallback<Uri> filePathCallback = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick or missing data still calls the callback, with null, so the page's
		// request always gets an answer. The field is then cleared so one callback is used only
		// once.
		if (requestCode == fileChooserRequestCode) {
			if (filePathCallback == null) {
				return;
			}

			Uri result = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				result = data.getData();
			}

			filePathCallback.onReceiveValue(result);
			filePathCallback = null;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// If MainActivity is not in ActivityStack, it is started before this screen closes, so
		// going back lands on it.
		if (!ActivityStack.isActivityRunning(MainActivity.class))
			startActivity(new Intent(mActivity, MainActivity.class));
		super.onBackPressed();
	}

	@OnClick({ R.id.title_bar_left })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			this.onBackPressed();
			break;
		}
	}

	@Override
	protected void onPause() {
		// WebView.onPause exists only from Honeycomb (API 11) on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}
		super.onPause();
	}
	
}
