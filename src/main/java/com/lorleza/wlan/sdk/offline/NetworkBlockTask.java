/*
 * Runs once per post: on a carrier network it probes the server up to SdkConfig.maxRetryCount
 * times, 5 seconds apart, and interrupts the current SSID's session with a network-block reason if
 * no probe succeeds.
 */
package com.lorleza.wlan.sdk.offline;

import com.lorleza.wlan.sdk.api.OfflineReason;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.server.ServerClient;
import com.lorleza.wlan.sdk.report.HttpUtils;

final class NetworkBlockTask implements Runnable {

	private OfflineSessionManager manager;
	
	NetworkBlockTask(OfflineSessionManager manager) { this.manager = manager; }
	
    @Override
	public final void run() {
		try {
			if (DeviceInfo.getInstance().isCarrierNetwork()) {
				int tryCount = SdkConfig.maxRetryCount;

				while (tryCount > 0) {
					if (ServerClient.getInstance().checkServerAlive()) {
						break;
					} else {
						// With maxRetryCount 3, the third failed probe interrupts; a count of zero
						// or less never probes.
						if (--tryCount == 0) {
							this.manager.offlineReason = OfflineReason.OfflineNetworkBlock;
							this.manager.interruptSession(DeviceInfo.getInstance().getSsid());
						}
					}

					HttpUtils.sleep(5000);
				}
			}
		} catch (Throwable ignore) {
		}
	}
}
