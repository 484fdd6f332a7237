/*
 * Handles the answer from the password dialog shown for one SSIDSet, which is captured when the
 * dialog is made. Confirming connects to that set through ConnectNewFragment.connectToSet, with
 * false as the second argument.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.views.OnPwdConfirmListener;

final class PasswordConfirmListener implements
		OnPwdConfirmListener {
	
	final ConnectNewFragment fragment;
	
	private final SSIDSet set;
	
	PasswordConfirmListener( ConnectNewFragment fragment, SSIDSet set )
	{
		this.fragment = fragment;
		this.set = set;
	}

	/**
	 * Cancel only hides the hint. Confirm marks the set as APType 1 and stores the password on the
	 * first AP entry, so listAP must not be empty.
	 */
	@Override
	public void onConfirm(boolean sure, String pwd) {
		if (! sure){
			// 隐藏取消返回 提醒
			fragment.handler.sendEmptyMessage(1005);
		}else{
			set.APType = 1;
			set.listAP.get(0).password = pwd;
			// The connection starts only after APType and the password are set, so connectToSet
			// sees the new values.
			fragment.connectToSet(set, false);
		}
	}
}
