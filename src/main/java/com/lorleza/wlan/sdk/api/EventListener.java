package com.lorleza.wlan.sdk.api;

import org.json.JSONObject;

/**
 * The app's listener, handed in at register. It hears each change of connect state (under the
 * state key, a ConnectState), with the SSID list or offline reason that goes with it.
 */
public interface EventListener {
	void accessPointAvailableNotification(JSONObject message);
}
