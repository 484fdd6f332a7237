/*
 * Common base for plain activities. onCreate injects annotated views, records the activity in
 * ActivityStack, builds a NoNetworkDialog and only then calls the subclass's init. That order lets
 * init use injected views, mActivity and the dialog. Back presses finish the activity, play a
 * slide animation and pass the activity to ActivityStack.finishActivity.
 */
package com.mellerex.freewifi.activitys.baseactivitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.ui.NoNetworkDialog;
import com.mellerex.freewifi.util.ActivityStack;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.libs.inject.ViewInjectUtils;

@SuppressLint("Registered")
public abstract class BaseActivity extends Activity {

	private static final String TAG = BaseActivity.class.getSimpleName();

	public Activity mActivity;

	/**
	 * On message 1, makes the dialog match connectivity: it cancels the dialog when shown while
	 * the network is available, and shows it with a retry text when hidden while offline.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				if(noNetworkDialog.isShowing() && NetworkUtils.isNetworkAvailable(mActivity)){
					// 取消对话框
					noNetworkDialog.cancel();
				}
				if(!noNetworkDialog.isShowing() && !NetworkUtils.isNetworkAvailable(mActivity)){
					//打开对话框
					noNetworkDialog.show();
					noNetworkDialog.setDescription("网络异常,请点击");
				}
				break;
			default:
				break;
			}
		}
	};
	NoNetworkDialog noNetworkDialog;

	/**
	 * 初始化控件
	 */
	public abstract void init();

	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		ActivityStack.finishActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before init, which reads the injected fields.
		ViewInjectUtils.injectActivity(this);
		mActivity = this;

		ActivityStack.pushActivity(this);

		// The dialog is created before init so subclasses can use it there.
		noNetworkDialog = new NoNetworkDialog(mActivity, mActivity);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
