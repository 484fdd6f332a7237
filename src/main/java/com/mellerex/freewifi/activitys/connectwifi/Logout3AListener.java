/*
 * Handles the XML reply to a logout request for ConnectNewFragment. A confirmed logout stops the
 * fragment's busy task, deactivates the news view, drops the current network and reloads the list.
 * Any other outcome shows the logout-failed toast.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.models.cert3A.AuthenticationReply;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.util.XmlResponseParser;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.libs.network.ESNetworkListener;

final class Logout3AListener implements
		ESNetworkListener {

	final ConnectNewFragment fragment;

	Logout3AListener( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}

	/**
	 * Hides the connecting view first on both paths, so it never stays up after a reply or an
	 * error.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.connectStateView.dismiss();
		ToastUtils.showToast(fragment.activity, R.string.str_logout_fail);
	}

	@Override
	public void onResponse(Object object) {
		// The reply arrives as raw text, and the cast assumes the request was made for a string
		// response.
		String str = (String) object;
		fragment.connectStateView.dismiss();
		AuthenticationReply rep = XmlResponseParser.getInstance().parseAuthenticationReply(str);
		// Logout counts as done only for messageType 130 with responseCode 150. Every other reply,
		// including one that cannot be parsed, shows the failure toast.
		if (rep != null && 130 == rep.messageType){
			if (150 != rep.responseCode)
				ToastUtils.showToast(fragment.activity, R.string.str_logout_fail);
			else {
				// Same teardown order as the other logout reply: stop work, reset views,
				// disconnect, then reload.
				fragment.stopBusyTask();
				// disconnectCurrent runs only after the busy task has stopped and the news view is
				// inactive. The list reloads only after the connected views are hidden, so it is
				// rebuilt for a disconnected state.
				fragment.stateNewsView.deactivate();
				WifiHelper.getInstance().disconnectCurrent();
				fragment.setConnectedVisible(false);
				fragment.reloadList();
				fragment.connectStateView.dismiss();
			}
		} else
			ToastUtils.showToast(fragment.activity, R.string.str_logout_fail);
	}
}
