/*
 * Handles the partner server's logout reply, a BaseResultApp, for ConnectNewFragment. rcd 0
 * disconnects and resets the fragment's views. rcd 10000001 to 10000005 send the user to
 * LoginActivity to sign in again. Any other code shows the server's msg. Every branch ends by
 * dismissing connectStateView.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.LoginActivity;
import com.mellerex.freewifi.models.responsemodels.BaseResultApp;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.libs.network.ESNetworkListener;

final class PartnerLogoutListener implements
		ESNetworkListener {
	
	final ConnectNewFragment fragment;
	
	PartnerLogoutListener( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}
	
	/**
	 * A network error says the logout failed, as the 3A logout's error does.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.connectStateView.dismiss();
		ToastUtils.showToast(fragment.activity, R.string.str_logout_fail);
	}

	@Override
	public void onResponse(Object object) {
		// The cast assumes the request was made with BaseResultApp as its response type.
		BaseResultApp result = (BaseResultApp) object;
		// rcd 0 means logout succeeded. The teardown matches the XML logout path.
		if (0 == result.rcd) {
			fragment.stopBusyTask();
			fragment.stateNewsView.deactivate();
			WifiHelper.getInstance().disconnectCurrent();
			fragment.setConnectedVisible(false);
			fragment.reloadList();
			fragment.connectStateView.dismiss();
		} else if (null != result && (10000001 == result.rcd || 10000002 == result.rcd || 10000003 == result.rcd ||
				10000004 == result.rcd || 10000005 == result.rcd
				)){
			// Each of these five codes opens LoginActivity with a slide transition and shows a
			// toast saying the token has expired and the user must log in again.
			Intent intent = new Intent();
			intent.setClass(fragment.activity, LoginActivity.class);
			CommonUtils.startActivitySlide(fragment.activity, intent);
			ToastUtils.showToastText(fragment.activity, "Token失效,请重新登录!");
			fragment.connectStateView.dismiss();
		}
		else{//处理登出返回的其他错误信息
			// The server's message is shown as is.
			ToastUtils.showToastText(fragment.activity, result.msg);
			fragment.connectStateView.dismiss();
		}
	}
}
