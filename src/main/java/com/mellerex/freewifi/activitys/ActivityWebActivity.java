/*
 * Shows a campaign web page in a WebView and lets the page start shares through a JavaScript
 * bridge named ShareAPP. init reads the target URL from the intent, appends a signed query built
 * from the logged-in account, the device fingerprint and a timestamp, and wires the WebView's
 * clients. ShareAPP fills the shared shareModel and launches WXEntryActivity, either directly or
 * through a bottom share dialog. Share results come back either as an activity result or as an
 * EventBus event. On success, the page's callback URL is loaded with a freshly signed query if it
 * is on the campaign's host. Off-site links and downloads open in other apps, and image picks
 * return through onActivityResult.
 */
package com.mellerex.freewifi.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.activity.ActivityWebModel;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.util.ActivityStack;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.DeviceUtils;
import com.mellerex.freewifi.util.FileChooserChromeClient;
import com.mellerex.freewifi.util.LoadingDialog;
import com.mellerex.libs.security.MD5;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.freewifi.util.StatReporter;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.views.ReloadListener;
import com.mellerex.freewifi.views.ViewLoading;
import com.mellerex.freewifi.wxapi.WXEntryActivity;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;

import de.greenrobot.event.EventBus;

/**
 *         webview的基础页面
 */
@ContentView(R.layout.activity_webview)
public class ActivityWebActivity extends BaseActivity {
	public static String TAG = "WebViewActivity";

	@ViewInject(R.id.lay_title)
	private View titleLayout = null;

	@ViewInject(R.id.title_bar_left)// 返回按钮
	private TextView titleBarLeft;

	@ViewInject(R.id.title_bar_right)
	private TextView titleBarRight;

	@ViewInject(R.id.webview)
	WebView webView = null;

	@ViewInject(R.id.viewloading)
	ViewLoading loadingView = null;

	/**
	 * Created in init; ShareAPP shows it for the two direct share types.
	 */
	LoadingDialog loadingDialog;

	private Drawable backIcon;
	/**
	 * Page address from the WebViewURL extra, with the signed query appended when logged in;
	 * isCampaignSite compares hosts against it and the reload callback checks that it is
	 * non-blank.
	 */
	String webUrl = null;

	Dialog shareDialog = null;

	/**
	 * One share description reused for every share: ShareAPP fills it from the page, the dialog
	 * tiles overwrite its type, and both result handlers read its callbackURL. It is created in
	 * init, so it is non-null from then on.
	 */
	ActivityWebModel shareModel = null;

	/**
	 * Kept apart from 1001 and 1002, the request codes of the two direct share types, so
	 * onActivityResult can tell an image pick from a share.
	 */
	int fileChooserRequestCode = 1003;
	/**
	 * Holds at most one pending upload request; FilesWebChromeClient sets it, and onActivityResult
	 * answers it once and clears it.
	 */
	ValueCallback<Uri> filePathCallback = null;
	/**
	 * Called from the loading view's retry. With no network it stays in state 3, the offline state
	 * init also uses. With network it reloads the current page, or shows state 2 when there is no
	 * address, as init does when WebViewURL is missing.
	 */
	private ReloadListener reloadCallback = new ReloadListener() {

		@Override
		public void reload() {

			if (!NetworkUtils.isNetworkAvailable(mActivity)) {
				ToastUtils.showToastText(mActivity, "网络异常,请检测网络");
				loadingView.setState(3);
			} else {
				if (webUrl != null && !"".equals(webUrl.trim())) {
					webView.reload();
				} else {
					loadingView.setState(2);
				}
			}
		}
	};

	public ActivityWebActivity() {
		super();
	}

	@Override
	public void init() {

		//注册EventBus事件
		EventBus.getDefault().register(this);
		StatReporter.onEventPV("0201030000");

		// 回去其他的activity传递过来的参数
		String kindname = null;
		// The back-string default is used only when the intent has no extras at all; extras
		// without kindname leave kindname null, so the left title shows no text.
		if (getIntent() != null && getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("kindname") != null) {
				kindname = getIntent().getExtras().getString("kindname");
			}
		} else {
			// 设置页面初始化头部文字按钮
			kindname = mActivity.getResources().getString(R.string.str_back);
		}

		backIcon = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size first.
		backIcon.setBounds(0, 0, backIcon.getMinimumWidth(), backIcon.getMinimumHeight());

		titleBarLeft.setCompoundDrawablePadding(12);
		titleBarLeft.setCompoundDrawables(backIcon, null, null, null);

		titleBarLeft.setText(kindname);
		titleBarLeft.setSingleLine(true);
		titleBarRight.setText("分享");
		titleBarRight.setVisibility(View.INVISIBLE);

		loadingDialog = new LoadingDialog(mActivity);
		shareModel = new ActivityWebModel();

		// 设置reload的回调函数
		loadingView.setReloadListener(reloadCallback);
		// offline: state 3, and the WebView is set up and given the page all the same, so a reload
		// loads it once the network is back
		if (!NetworkUtils.isNetworkAvailable(mActivity)) {
			loadingView.setState(3);
		}

		// 设置webview的属性
		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		webView.clearCache(true);

		webView.setDownloadListener(new DownloadClient());

		CampaignWebClient webClient = new CampaignWebClient();
		webView.setWebViewClient(webClient);

		FilesWebChromeClient chromeClient = new FilesWebChromeClient();
		webView.setWebChromeClient(chromeClient);

		ShareAPP shareObj = new ShareAPP();
		// Exposes ShareAPP.shareWeixin to page scripts as window.ShareAPP; JavaScript is enabled
		// just below, before any page loads.
		webView.addJavascriptInterface(shareObj, "ShareAPP");

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Read only after the clients are installed, so the first load already goes through
		// CampaignWebClient.
		webUrl = getIntent().getStringExtra("WebViewURL");

		if (webUrl != null) {

			//未登录时不追加
			String queryString = this.buildShareQuery();
			if(queryString != null) {
				webUrl = webUrl + queryString;
			}
			webView.loadUrl(webUrl);
		} else {
			loadingView.setState(2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == fileChooserRequestCode) {

			if(filePathCallback == null) {
				return;
			}

			// A cancelled pick or missing data answers with null, so the page's pending upload
			// request always gets exactly one reply.
			Uri result = (data == null || resultCode != RESULT_OK ? null : data.getData());

			filePathCallback.onReceiveValue(result);
			filePathCallback = null;
		}

		//微信分享回调
		if (null != data && null != data.getExtras() && null != data.getExtras().getString("wxintentkey")) {

			switch (Integer.valueOf(data.getExtras().getString("wxintentkey"))) {
			case 10000:
				if (shareModel != null) {
					String queryString = this.buildShareQuery();
					if(queryString != null && isCampaignSite(shareModel.callbackURL)) {
						webView.loadUrl(shareModel.callbackURL + queryString);
					}
					ToastUtils.showToast(mActivity, R.string.errcode_success);
				}
				break;
			case 10001:
				ToastUtils.showToast(mActivity, R.string.errcode_unknown);
				break;
			default:
				ToastUtils.showToast(mActivity, R.string.errcode_unknown);
			}
		}
	}

	@Override
	public void onBackPressed() {

		// When MainActivity is not in the stack, it is started first, so leaving this page lands
		// on it instead of closing the app's last screen.
		boolean isActivityRunning = ActivityStack.isActivityRunning(MainActivity.class);
		if (!isActivityRunning) {
			startActivity(new Intent(mActivity, MainActivity.class));
		}
		super.onBackPressed();
	}

	@OnClick({ R.id.title_bar_left, R.id.title_bar_right })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_bar_left:
			onBackPressed();
			break;
		// Repeats the last stored share type: 0 opens the dialog, 1 and 2 go straight to
		// WXEntryActivity with requests 1001 and 1002, and any other type shows a not-configured
		// toast.
		case R.id.title_bar_right:
			if(shareModel != null) {
				switch(shareModel.getType())
				{
					case 0://显示对话框
						showShareDialog(mActivity);
						break;
					case 1:
						Intent intent1 = new Intent(mActivity, WXEntryActivity.class);
						Bundle bundle1 = new Bundle();
						bundle1.putSerializable("sharetype", shareModel);
						intent1.putExtras(bundle1);
						startActivityForResult(intent1, 1001);
						mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						break;
					case 2:
						Intent intent2 = new Intent(mActivity, WXEntryActivity.class);
						Bundle bundle2= new Bundle();
						bundle2.putSerializable("sharetype", shareModel);
						intent2.putExtras(bundle2);
						startActivityForResult(intent2, 1002);
						mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						break;
					default://未处理的分享
						ToastUtils.showToastText(mActivity, "后台没有配置分享");
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the register call in init so EventBus holds no reference to the finished
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Same success and failure handling as onActivityResult, for results posted with optType 1027
	 * or 1028; here wxintentkey is read as an int, so a missing key reads as 0 and gives the
	 * unknown-error toast.
	 */
	public void onEventMainThread(EventModel eventModel){

		if (null != eventModel && null != eventModel.bundle && (eventModel.optType == 1028 || eventModel.optType == 1027)) {
			switch (eventModel.bundle.getInt("wxintentkey")) {
				case 10000:
					if (shareModel != null) {
						String queryString = this.buildShareQuery();
						if(queryString != null && isCampaignSite(shareModel.callbackURL)) {
							webView.loadUrl(shareModel.callbackURL + queryString);
						}
						ToastUtils.showToast(mActivity, R.string.errcode_success);
					}
					break;
				case 10001:
					ToastUtils.showToast(mActivity, R.string.errcode_unknown);
					break;
				default:
					ToastUtils.showToast(mActivity, R.string.errcode_unknown);
			}
		}
	}

	@Override
	protected void onPause() {

		// WebView.onPause exists only from API 11 onward; it pauses the page's processing while
		// the activity is in the background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}
		super.onPause();
	}

	// 生成带签名的mobile、signal、timestamp、uuid参数，未登录时返回null
    private String buildShareQuery() {

		String queryString = null;
        LoginInfo model = CommonUtils
                .loadLoginInfo(mActivity);
        // No stored login gives null, and callers then load their URL without any query.
        if (model != null) {

            long timestamp = System.currentTimeMillis();
            String uuid = DeviceUtils
                    .getDeviceFingerprint(mActivity).toUpperCase();
            // signal is the MD5 of account, the fixed salt, timestamp and upper-cased fingerprint,
            // in that order, sent lower-cased. Example: account abc, timestamp 1000 and uuid XYZ
            // hash abc, then the salt, then 1000XYZ, giving
            // ?mobile=abc&signal=<hex>&timestamp=1000&uuid=XYZ. The fingerprint is upper-cased
            // before both hashing and sending, so the two values match.
            String signal = MD5.crypt(new StringBuilder()
                    .append(model.account).append("SIGN_SALT_PLACEHOLDER")
                    .append(timestamp).append(uuid).toString());
            queryString = String.format("?mobile=%s&signal=%s&timestamp=%s&uuid=%s",
                    model.account, signal.toLowerCase(),
                    timestamp, uuid);
        }
		return queryString;
	}

	// Whether url is on the campaign page's own site: only those pages load here, where the page
	// has the share bridge and gets the user's signed parameters.
	boolean isCampaignSite(String url) {
		return url != null && webUrl != null && Uri.parse(url).getHost() != null
				&& Uri.parse(url).getHost().equals(Uri.parse(webUrl).getHost());
	}

	// A link of the campaign's site loads in this page; other sites open in the browser.
	void openLink(String url) {
		if (isCampaignSite(url)) {
			webView.loadUrl(url);
		} else {
			try {
				// Any failure, such as no app able to view the URL, is only logged.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * 显示分享界面（样本界面）
     * @param activity
     */
	public final void showShareDialog(Activity activity) {
		shareDialog = new Dialog(activity, R.style.dialog);

		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(R.layout.view_share_dialog, null);


		Window window;
		WindowManager.LayoutParams params;
		LinearLayout ll_sharewx = (LinearLayout) layout.findViewById(R.id.ll_sharewx);
		LinearLayout ll_sharewxfriendly = (LinearLayout) layout.findViewById(R.id.ll_sharewxfriendly);
		
		shareDialog.setContentView(layout);
		shareDialog.show();
		// 点击对话框外部时取消对话框
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.getWindow().setWindowAnimations(R.style.dialog_animstyle);
		window = shareDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		params = window.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		shareDialog.onWindowAttributesChanged(params);
		window.setAttributes(params);

		// Re-arms the flag that ShareAPP.shareWeixin checks and clears. After a page-started share
		// of type 1 or 2, further page calls are ignored until this dialog opens again.
		WIFIApplication.getInstance().setEnabled(true);
		ll_sharewx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.cancel();

				Intent intent = new Intent(mActivity, WXEntryActivity.class);
				Bundle bundle = new Bundle();
				// The ll_sharewx tile selects type 2 and request 1002, and ll_sharewxfriendly
				// selects type 1 and request 1001. The type is written into shareModel, so a later
				// tap on the title button repeats it.
				shareModel.setType(2);
				bundle.putSerializable("sharetype", shareModel);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1002);
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		ll_sharewxfriendly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.cancel();

				Intent intent = new Intent(mActivity, WXEntryActivity.class);
				Bundle bundle = new Bundle();
				shareModel.setType(1);
				bundle.putSerializable("sharetype", shareModel);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	/**
	 * Object registered as the page's ShareAPP bridge; shareWeixin is the only method page scripts
	 * can call on it.
	 */
	public class ShareAPP {

		/**
		 * js回调 整理参数结构并发起分享
		 *
		 * @param type
		 *            分享方式 0:显示分享对话框，1、2：直接进入微信分享
		 *
		 * @param shareContent
		 *            分享内容
		 *
		 * @param shareImgurl
		 *            分享图片地址
		 *
		 * @param shareURL
		 *            分享链接
		 *
		 * @param callbackURL
		 *            分享回调接口
		 * */
		@JavascriptInterface
		public void shareWeixin(int type, String shareContent, String shareImgurl, String shareURL, String callbackURL) {
			// WebView calls the bridge on its own thread; the dialogs and the share model belong to the
			// UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A call that arrives while the flag is cleared is dropped with no toast or
					// feedback to the page.
					if(WIFIApplication.getInstance().enabled) {

						WIFIApplication.getInstance().setEnabled(false);
						// Every field is overwritten, so a callbackURL from an earlier share never
						// carries into the next one.
						shareModel.setType(type);
						shareModel.setShareContent(shareContent);
						shareModel.setPicURL(shareImgurl);
						shareModel.setCallbackURL(callbackURL);
						shareModel.setShareURL(shareURL);

						Intent intent = new Intent(mActivity, WXEntryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("sharetype", shareModel);
						intent.putExtras(bundle);

						// A type other than 0, 1 or 2 starts nothing, but the model is still
						// overwritten and the guard stays cleared.
						switch (type) {
							case 0:
								showShareDialog(mActivity);
								break;

							case 1:
								loadingDialog.showDialog();
								loadingDialog.setMessage("正在分享...");
								startActivityForResult(intent, 1001);
								mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								break;

							case 2:
								loadingDialog.showDialog();
								loadingDialog.setMessage("正在分享...");
								startActivityForResult(intent, 1002);
								mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								break;
						}
						loadingDialog.cancel();
					}
				}
			});
		}
	}

	/**
	 * Drives the loading view from page events and keeps all navigation out of the WebView itself.
	 */
	private class CampaignWebClient extends WebViewClient {
		/**
		 * Set per load: reset at page start, set on error, read at finish. onPageFinished also
		 * fires for a failed page and would otherwise hide the error state.
		 */
		boolean loadError = false;

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			// Re-enables network images after every page, whether or not it failed.
			ActivityWebActivity.this.webView.getSettings().setBlockNetworkImage(false);
			if (!loadError) {
				ActivityWebActivity.this.loadingView.setState(-1);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadError = false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			ActivityWebActivity.this.loadingView.setState(2);
			loadError = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// A URL containing http, https or ftp anywhere goes to openLink. Returning true for
			// every URL means the WebView never follows a link itself, so other schemes such as
			// tel:123 are dropped silently.
			if ((-1 != url.indexOf("http")) || (-1 != url.indexOf("https")) || (-1 != url.indexOf("ftp"))) {
				ActivityWebActivity.this.openLink(url);
			}
			return true;
		}
	}

	/**
	 * Downloads are not saved here; the URL is handed to whichever app can view it, and failures
	 * are only logged.
	 */
	private class DownloadClient implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The three overloads cover the file-chooser signatures WebView may call. Each stores the
	 * callback for onActivityResult and asks for any openable image, ignoring acceptType and
	 * capture. A second request before the first returns replaces the stored callback.
	 */
	private class FilesWebChromeClient extends FileChooserChromeClient {


		@Override
		public void openFileChooser(ValueCallback<Uri> valueCallback) {
			filePathCallback = valueCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i,"上传文件") , fileChooserRequestCode);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
			filePathCallback = valueCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i,"上传文件"),fileChooserRequestCode);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
			filePathCallback = valueCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i,"上传文件"),fileChooserRequestCode);
		}
	}
}
