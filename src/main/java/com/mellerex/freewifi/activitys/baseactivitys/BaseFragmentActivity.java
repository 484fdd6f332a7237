/*
 * onCreate injects annotated views, stores the activity in activity, creates the NoNetworkDialog
 * and then calls init, so subclasses can use all three inside init. Back presses finish as usual
 * and then play the slide-out animation.
 */
package com.mellerex.freewifi.activitys.baseactivitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.ui.NoNetworkDialog;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.libs.inject.ViewInjectUtils;

/**
 * Same setup as BaseActivity, but without ActivityStack.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	public FragmentActivity activity = null;

	// 是否检查网络
	public boolean checkNetwork = true;
	/**
	 * On message 1, syncs the dialog with connectivity: it is cancelled when showing while the
	 * network is available, and shown with a retry text when hidden while offline.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if(noNetworkDialog.isShowing() && NetworkUtils.isNetworkAvailable(activity)){
						// 取消对话框
						noNetworkDialog.cancel();
					}
					if(!noNetworkDialog.isShowing() && !NetworkUtils.isNetworkAvailable(activity)){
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

	/**
	 * 初始化控件
	 */
	public abstract void init();
	
	NoNetworkDialog noNetworkDialog;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called right after super.onBackPressed, so the slide animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before init, which relies on the injected fields.
		ViewInjectUtils.injectActivity(this);
		activity = this;
		
		noNetworkDialog = new NoNetworkDialog(activity, activity);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
