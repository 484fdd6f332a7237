/*
 * Passes the outcome of a connectivity check to ConnectNewFragment as a message on its handler, so
 * the fragment reacts there rather than inside this callback.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import com.mellerex.freewifi.models.ssid.CallbackResult;
import com.mellerex.freewifi.network.ConnectivityCallback;

/**
 * Maps the connectivity result to handler messages: only rcd 1 sends 1003. A null result or any
 * other code sends 1004.
 */
final class ConnectivityResultCallback implements
		ConnectivityCallback {
	
	final ConnectNewFragment fragment;
	
	ConnectivityResultCallback( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}

	
	@Override
	public void onCheckFinished(
			CallbackResult result) {
		if (result != null && 1 == result.rcd){
			fragment.handler.sendEmptyMessage(1003);
		}else
			fragment.handler.sendEmptyMessage(1004);
	}

}
