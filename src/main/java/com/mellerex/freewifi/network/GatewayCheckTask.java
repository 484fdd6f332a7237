/*
 * Off the main thread, reads the current DHCP gateway from the Wi-Fi service and tests whether
 * that address answers within two seconds; true comes only from a reply.
 */
package com.mellerex.freewifi.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.util.CommonUtils;

import java.net.InetAddress;

/**
 * 安全检测：当前 WiFi 的网关是否可达
 */
public final class GatewayCheckTask extends AsyncTask<Void, Void, Boolean> {

	private static final int timeoutMs = 2000;

	@Override
	protected Boolean doInBackground(Void... params) {
		WifiManager wifiManager = (WifiManager) WIFIApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		// No DHCP info or a zero gateway leaves nothing to probe, so the result is false.
		if (dhcp == null || dhcp.gateway == 0) {
			return false;
		}
		try {
			// Any exception from the address lookup or the probe also gives false.
			return InetAddress.getByName(CommonUtils.ipToString(dhcp.gateway)).isReachable(timeoutMs);
		} catch (Exception e) {
			return false;
		}
	}
}
