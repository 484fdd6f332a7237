/*
 * Callback that receives the rcd outcome of a ConnectivityCheckTask.
 */
package com.mellerex.freewifi.network;

import com.mellerex.freewifi.models.ssid.CallbackResult;

public interface ConnectivityCallback {
	void onCheckFinished(CallbackResult result);
}
