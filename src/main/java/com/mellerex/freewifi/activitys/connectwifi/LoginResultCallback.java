/*
 * Unpacks a login check's CallbackResult into ConnectNewFragment.onLoginResult, which then decides
 * what the rcd, reply, errorCode and lorleZaError values mean.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import com.mellerex.freewifi.models.ssid.CallbackResult;
import com.mellerex.freewifi.network.ConnectivityCallback;

/**
 * Passes the four result fields through unchanged. The result must not be null.
 */
final class LoginResultCallback implements
		ConnectivityCallback {

	final ConnectNewFragment fragment;
	
	LoginResultCallback( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onCheckFinished(
			CallbackResult result) {
		fragment.onLoginResult( result.rcd, result.reply, result.errorCode, result.lorleZaError );
	}
}
