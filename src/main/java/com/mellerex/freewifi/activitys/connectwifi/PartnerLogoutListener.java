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
	
	final ConnectNewFragment activity;
	
	PartnerLogoutListener( ConnectNewFragment activity1 )
	{
		activity = activity1;
	}
	
	/**
	 * A network error says the logout failed, as the 3A logout's error does.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		activity.connectStateView.dismiss();
		ToastUtils.showToast(activity.activity, R.string.str_logout_fail);
	}

	@Override
	public void onResponse(Object object) {
		BaseResultApp result = (BaseResultApp) object;
		// rcd 0 means logout succeeded. The teardown matches the XML logout path.
		if (0 == result.rcd) {
			activity.stopBusyTask();
			activity.stateNewsView.deactivate();
			WifiHelper.getInstance().disconnectCurrent();
			activity.setConnectedVisible(false);
			activity.reloadList();
			activity.connectStateView.dismiss();
		} else if (null != result && (10000001 == result.rcd || 10000002 == result.rcd || 10000003 == result.rcd ||
				10000004 == result.rcd || 10000005 == result.rcd
				)){
			Intent intent = new Intent();
			intent.setClass(activity.activity, LoginActivity.class);
			CommonUtils.startActivitySlide(activity.activity, intent);
			ToastUtils.showToastText(activity.activity, "Token失效,请重新登录!");
			activity.connectStateView.dismiss();
		}
		else{//处理登出返回的其他错误信息
			ToastUtils.showToastText(activity.activity, result.msg);
			activity.connectStateView.dismiss();
		}
	}
}
