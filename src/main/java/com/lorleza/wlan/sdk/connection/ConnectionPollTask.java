/*
 * While Wi-Fi is enabled, checks up to SdkConfig.maxRetryCount times whether the server is alive,
 * pausing five seconds after each failed check. On the last failed check it reports the current
 * network through the owning DeviceInfo and records its BSSID-to-SSID pair.
 */
package com.lorleza.wlan.sdk.connection;

import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.server.ServerClient;
import com.lorleza.wlan.sdk.report.HttpUtils;

final class ConnectionPollTask implements Runnable {
	private DeviceInfo owner;

	ConnectionPollTask(DeviceInfo deviceInfo) {
		this.owner = deviceInfo;
	}

	@Override
	public final void run() {
		try {
			if (DeviceInfo.getInstance().isWifiEnabled()) {
				int i = SdkConfig.maxRetryCount;
				// Poll until the server answers; report the connection once the retries run out.
				while ((i > 0)
						&& !ServerClient.getInstance().checkServerAlive()) {
					// With maxRetryCount 3, the third failed check brings i to 0, so the report
					// fires once and the loop ends after the sleep. A server that answers earlier
					// means no report.
					if (--i == 0) {

						String ssid = DeviceInfo.getInstance().getSsid();
						String bssid = DeviceInfo.getInstance().getBssid();
						this.owner.reportConnection(ssid, bssid);
						this.owner.bssidToSsid.put(bssid, ssid);

					}
					HttpUtils.sleep(5000L);
				}
				return;
			}
		} catch (Throwable ignored) {
		}
	}
}
