/*
 * Shows one system message passed in the launching intent's "SYSTEMMESSAGE" serializable extra,
 * and marks it read for the logged-in account. init sets up the title bar and the WebView
 * settings, then picks one of three states: offline (no-network layout shown, WebView hidden),
 * message present (title, content and time TextViews filled) or no message (no-data layout shown).
 * Tapping the no-network layout retries; when online, it renders the message content as HTML in
 * the WebView and hides both placeholder layouts. Both exits, the back key and the title arrow, go
 * through onBackPressed, which first makes sure MessageAct is running.
 */
package com.mellerex.freewifi.activitys.mine.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.database.SysMessageCache;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.msg.SysMessage;
import com.mellerex.freewifi.util.ActivityStack;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;

/**
 * 消息详情
 */
@ContentView(R.layout.activity_messagedetail)
public class MessageDetailAct extends BaseActivity {

	@ViewInject(R.id.title_bar_left)
	private TextView titleBarLeft = null;
	@ViewInject(R.id.webview)
	private WebView webView = null;
	@ViewInject(R.id.layout_nodata)
	private View noDataLayout = null;
	@ViewInject(R.id.layout_nonetword)
	private View noNetworkLayout = null;
	@ViewInject(R.id.tv_title)
	private TextView titleText = null;
	@ViewInject(R.id.tv_content)
	private TextView contentText = null;
	@ViewInject(R.id.tv_time)
	private TextView timeText = null;
	
	/** 返回箭头图标 **/
	private Drawable backDrawable;

	/**
	 * Consumes only the back key's down event and routes it to onBackPressed, so the hardware key
	 * takes the same exit path as the title arrow. Every other event, including the back key's up
	 * event, goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 返回键
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			onBackPressed();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@OnClick({ R.id.title_bar_left, R.id.layout_nonetword })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			onBackPressed();
			break;
		case R.id.layout_nonetword:
			// 判断网络
			if (!NetworkUtils.isConnected(mActivity)) {
				ToastUtils.showToastText(mActivity, "网络异常,请检查网络");
			} else {
				// The no-data layout is shown first and hidden again only when the extra is found,
				// so a retry with no message leaves it on screen.
				noDataLayout.setVisibility(View.VISIBLE);
				if (getIntent() != null && getIntent().getExtras() != null
						&& getIntent().getExtras().getSerializable("SYSTEMMESSAGE") != null) {
					SysMessage systemMessage = (SysMessage) getIntent().getExtras().getSerializable(
							"SYSTEMMESSAGE");
					// Unlike init, which puts the content into plain TextViews, the retry path
					// renders it as HTML inside the WebView.
					webView.loadData(systemMessage.content, "text/html; charset=UTF-8",
							null);
					webView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					noNetworkLayout.setVisibility(View.GONE);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void init() {
		// 标题左侧按钮
		backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		titleBarLeft.setCompoundDrawablePadding(12);
		titleBarLeft.setText(R.string.str_message);
		titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);

		// 设置WEB视图
		WebSettings webSetting = webView.getSettings();
		// 设置默认字符的集 
		webSetting.setDefaultTextEncodingName("UTF -8");
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 设置使page启用JavaScript
		webSetting.setJavaScriptEnabled(true);
		// Cached copies are used whenever they are present, even if expired, and the network is
		// used only when nothing is cached.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Network images stay blocked until onPageFinished below lifts the block, so page text
		// renders before images are fetched.
		webSetting.setBlockNetworkImage(true);

		// 让webview不要跳入外部浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.getSettings().setBlockNetworkImage(false);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		// 判断网络
		if (!NetworkUtils.isConnected(mActivity)) {
			// Offline state; tapping this layout runs the retry branch in onClick.
			noNetworkLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			noNetworkLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			if (getIntent() != null && getIntent().getExtras() != null
					&& getIntent().getExtras().getSerializable("SYSTEMMESSAGE") != null) {
				SysMessage systemMessage = (SysMessage) getIntent().getExtras().getSerializable("SYSTEMMESSAGE");
				// 显示数据
				titleText.setText(systemMessage.title);
				contentText.setText(systemMessage.content);
				timeText.setText(systemMessage.createTime);
				// Marking a message read needs an account. Without stored login info the message
				// is still shown, but its read state is left unchanged.
				LoginInfo loginInfo = CommonUtils.loadLoginInfo(mActivity);
				if(loginInfo != null){
					// 更改该状态为已经读取
					SysMessageCache.getInstance().markAsRead(systemMessage,
							loginInfo.account);
				}
			} else {
				// Online but no message extra, so only the no-data layout is shown.
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// If ActivityStack does not report MessageAct as running, it is started before this screen
		// finishes, so going back always ends on the message list.
		if(!ActivityStack.isActivityRunning(MessageAct.class)){
			Intent intent  = new Intent(mActivity,MessageAct.class);
			startActivity(intent);
		}
		super.onBackPressed();
	}

}
