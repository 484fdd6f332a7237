/*
 * Hands all loaded hotspot groups to the listener in a single call.
 */
package com.mellerex.freewifi.network;

import com.mellerex.freewifi.models.ssid.SSIDSet;

import java.util.List;

/**
 * 热点组加载完成的回调
 */
public interface SsidListener {
	void onSsidsLoaded(List<SSIDSet> ssidSets);
}
