/*
 * Shows the service agreement page in a WebView; the page URL is the pname field of a Dictionary
 * entry. init attaches ServiceAgreementWebClient, shows the progress bar, and loads the URL from
 * the Dictionary cached in shared preferences under "service_agreement_114". When nothing is
 * cached, it posts a DictionaryRequest of type SERVICE_AGREEMENT_PATH, and dictionaryListener
 * caches the first returned entry and loads its URL. The progress bar is hidden by the web client
 * when a page finishes or fails, or by the listener when the request fails or returns no usable
 * data.
 */
package com.mellerex.freewifi.activitys.mine.more;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.models.Dictionary;
import com.mellerex.freewifi.models.requestmodel.DictionaryRequest;
import com.mellerex.freewifi.models.responsemodels.DictionaryResp;
import com.mellerex.freewifi.views.LoadingProgressBar;
import com.mellerex.libs.cache.ESCacheUtils;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;

/**
 * 服务协议类
 */
@ContentView(R.layout.activity_service_agreement)
public class ServiceAgreementActivity extends BaseActivity {

	/** 标题 **/
	@ViewInject(R.id.title_bar_left)
	private TextView titleBarLeft;
	/** 进度条 **/
	@ViewInject(R.id.cl_loadingprogress)
	LoadingProgressBar loadingProgressBar = null;
    /**
     * The WebView and the progress bar are package-private because ServiceAgreementWebClient
     * reaches them directly through its activity reference.
     */
    @ViewInject(R.id.webview)
	WebView webView = null;

	/** 返回箭头图标 **/
	private Drawable backDrawable;

	@OnClick({ R.id.title_bar_left })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * 网络监听
	 */
	private ESNetworkListener<DictionaryResp> dictionaryListener = new ESNetworkListener<DictionaryResp>() {

		@Override
		public void onResponse(DictionaryResp result) {
			// A response counts only when rcd is 0 and data holds at least one entry, and only the
			// first entry is used. Any other outcome hides the progress bar and leaves the WebView
			// empty.
			if (result != null && 0 == result.rcd && result.data != null && result.data.size() > 0) {
				Dictionary dictionary = result.data.get(0);
				// It is cached under the same key that init reads, so later visits load the URL
				// without a request.
				ESCacheUtils.getInstance().putSharePreference(getApplicationContext(), "service_agreement_114", dictionary);
				webView.loadUrl(dictionary.pname);
			}else{
				loadingProgressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			loadingProgressBar.setVisibility(View.GONE);
		}
	};

	@Override
	public void init() {
		backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		titleBarLeft.setCompoundDrawablePadding(12);
		titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);
		titleBarLeft.setText(R.string.str_service_agreement);

		// 设置webview
		WebSettings webSetting = webView.getSettings();
		// 设置使page启用JavaScript
		webSetting.setJavaScriptEnabled(true);
		// Network images stay blocked until ServiceAgreementWebClient.onPageFinished lifts the
		// block.
		webSetting.setBlockNetworkImage(true);
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// 让webview不要跳入外部浏览器
		webView.setWebViewClient(new ServiceAgreementWebClient(this));
		// The bar stays visible until the web client or the listener hides it.
		loadingProgressBar.setVisibility(View.VISIBLE);

		Dictionary agreement = ESCacheUtils.getInstance().getSharePreference(mActivity, "service_agreement_114", Dictionary.class);
		// A cached entry skips the network request entirely, and its pname is loaded as the URL.
		if(agreement != null){
			webView.loadUrl(agreement.pname);
		}else{
			agreement = ESCacheUtils.getInstance().getSharePreference(
					mActivity, "service_agreement_114", Dictionary.class);
			if (agreement == null) {
				DictionaryRequest request = new DictionaryRequest();
				request.stype = "SERVICE_AGREEMENT_PATH";
				ESWebAccess.post("http://api.freewifi.example:8080/freewifiapi/dictionary/getDcParams", request.toString(), dictionaryListener,
						DictionaryResp.class);
			}
		}
	}
}
