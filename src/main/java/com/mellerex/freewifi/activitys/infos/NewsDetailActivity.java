/*
 * Shows one news item's full content in a WebView. init styles the title bar, configures the
 * WebView, reads the NewsModel passed under "newsdetail" and, unless offline, posts its id to the
 * detail endpoint. The reply supplies either HTML to load as data or a link to load as a URL. The
 * WebView client sets the loading view to -1 when a page finishes and to 2 on error. For file
 * requests, openFileChooser keeps the callback in uploadMessage and starts an image chooser under
 * requestCode, and onActivityResult returns the picked URI.
 */
package com.mellerex.freewifi.activitys.infos;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.models.news.NewsModel;
import com.mellerex.freewifi.models.requestmodel.BaseRequestID;
import com.mellerex.freewifi.models.responsemodels.NewsDetailResp;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.freewifi.views.ReloadListener;
import com.mellerex.freewifi.views.ViewLoading;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;

@ContentView(R.layout.activity_news_detail)
public class NewsDetailActivity extends BaseActivity {

	private static String TAG = NewsDetailActivity.class.getSimpleName();

	@ViewInject(R.id.title_bar_left)
	private TextView titleBackView = null;// 标题栏返回

	@ViewInject(R.id.webview)
	WebView webView = null;
	
	@ViewInject(R.id.viewloading)
	private ViewLoading loadingView = null;
	
	/**
	 * 当前新闻
	 */
	NewsModel newsModel = null;
	
	private Drawable backDrawable;// 设置返回图形标志
	
	/**
	 * 上传照片的回调码
	 */
	int requestCode = 1001;
	
	/**
	 * 选择文件后的回调
	 */
	ValueCallback<Uri> uploadMessage = null;

	/**
	 * 设置加载的状态
	 * 
	 * @param state
	 */
	private void setLoadingState(int state) {
		loadingView.setState(state);
	}
	
	/**
	 * Sends the detail request again for the current newsModel.
	 */
	private ReloadListener reloadListener = new ReloadListener() {
		
		@Override
		public void reload() {
			//重新加载
			loadDetail(newsModel);
		}
	};
	/**
	 * 网络监听
	 */
	private ESNetworkListener networkListener = new ESNetworkListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			setLoadingState(2);
		}

		@Override
		public void onResponse(Object response) {
			NewsDetailResp resp = (NewsDetailResp) response;
			// A null response, a non-zero code, or a success with no data all set state 1.
			if (resp!=null&&resp.code == 0) {
				if (resp.data != null) {
					// With contentType 0 the content string is loaded as HTML; any other value
					// loads the page at originLinkSite.
					if (resp.data.contentType==0) {
						webView.loadData(resp.data.content, "text/html; charset=UTF-8",null);
					} else {
						webView.loadUrl(resp.data.originLinkSite);
					}
				} else {
					setLoadingState(1);
				}
			} else{
				setLoadingState(1);
			}
			
		}
	};
	
	
	/**
	 * 请求详情
	 * @param newsModel
	 */
	private void loadDetail(NewsModel newsModel) {
		// Needs newsModel to be set, since it reads its id; the reply arrives in networkListener.
		BaseRequestID requestID = new BaseRequestID();
		requestID.id = newsModel.id;
		ESWebAccess.post("http://api.example:8080/freewifiapi/discover/getNewsDetail",requestID.toString(), networkListener, NewsDetailResp.class);
	}

	/**
	 * 打开图片选择界面
	 */
	final void openImageChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// With CATEGORY_OPENABLE only items that can be opened as a stream are offered, and the
		// pick comes back under requestCode.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "上传文件"), requestCode);
	}
	
	@Override
	public void init() {

		backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(),
				backDrawable.getMinimumHeight());
		// 设置标题
		titleBackView.setText(R.string.str_news_detail);
		titleBackView.setCompoundDrawablePadding(12);
		titleBackView.setCompoundDrawables(backDrawable, null, null, null);

		// webview配置
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 设置渲染优先级
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy even if it has expired, and goes to the
		// network only when there is none.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置缓存
		settings.setJavaScriptEnabled(true);// 设置支持javascript
		webView.setDownloadListener(new com.mellerex.freewifi.activitys.infos.NewsDownloadListener(this));
		//webview的设置
		webView.setWebViewClient(new WebViewClient(){
			//页面加载完成
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// State -1 is set only when the WebView finishes the page, not when the detail
				// response arrives.
				setLoadingState(-1);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				setLoadingState(2);
			}
		});
		// The page's file chooser, in each of the forms WebView calls it.
		webView.setWebChromeClient(new com.mellerex.freewifi.activitys.infos.NewsDetailChromeClient(this));
		
		Bundle bundle = this.getIntent().getExtras();
		loadingView.setReloadListener(reloadListener );
		// State 0 holds until the page finishes or fails. Offline, state 3 is set and no request
		// is sent.
		setLoadingState(0);
		// Without this extra, newsModel stays null.
		if (bundle != null && bundle.getSerializable("newsdetail") != null) {
			newsModel = (NewsModel) bundle.getSerializable("newsdetail");
		}
		if (!NetworkUtils.isNetworkAvailable(mActivity)) {
			setLoadingState(3);
		}else{
			loadDetail(newsModel);
		}
	}

	@OnClick({ R.id.title_bar_left })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			onBackPressed();
			break;
		}
	}

	private class NewsDetailChromeClient extends WebChromeClient{
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.d(TAG, "进度变化了?");
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			Log.d(TAG, "标题是:"+title);
		}

		// 网页请求选择文件时调用
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// The callback is stored before the chooser opens, so that onActivityResult can answer
			// it.
			uploadMessage = uploadMsg;
			openImageChooser();
		}
		
	}
	
	private class NewsDownloadListener implements DownloadListener{
		
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Download links go to another app through ACTION_VIEW; the WebView does not fetch
			// them itself.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			mActivity.startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 判断request是否相同 */
		if (requestCode == this.requestCode) {
			// With no pending callback the result is only logged, and the method returns before
			// super.onActivityResult.
			if (null == uploadMessage) {
				Log.d("LOG", "===null == mUploadMessage===");
				return;
			}
			// A cancelled pick or missing data still answers the page, with null. The callback is
			// then cleared so that it is answered only once.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			uploadMessage.onReceiveValue(result);
			uploadMessage = null;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
