/*
 * Heartbeat loop on the SDK handler: it sends heartbeat 1 and marks the manager active while any
 * session is unpaused, sends heartbeat 2 when no sessions exist but Wi-Fi is connected, and sends
 * nothing when every session is paused. It reposts itself every SdkConfig.scanTimeoutMs on both
 * the normal and the error path.
 */
package com.lorleza.wlan.sdk.offline;

import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.connection.SdkManager;
import com.lorleza.wlan.sdk.server.ServerClient;

final class SessionCheckTask implements Runnable {
	
	private OfflineSessionManager manager;
	
	SessionCheckTask(OfflineSessionManager manager) { this.manager = manager; }
	
    @Override
	public final void run() {
		try {
			if (this.manager.hasSessions()) {
				String activeSessionId = this.manager.findActiveSessionId();
				
				if (activeSessionId != null) {
					ServerClient.getInstance().sendHeartBeat(1);

					if (this.manager.firstRunPending) {
						this.manager.firstRunPending = false;
					}

					this.manager.sessionActive = true;
				}
			} else {
				this.manager.sessionActive = false;

				if (DeviceInfo.getInstance().isWifiEnabled() && DeviceInfo.getInstance().isWifiConnected()) {
					ServerClient.getInstance().sendHeartBeat(2);
				}
			}

			SdkManager.getInstance().getHandler().postDelayed(this.manager.checkTask, SdkConfig.scanTimeoutMs);
		} catch (Throwable ignore) {
			SdkManager.getInstance().getHandler().postDelayed(this.manager.checkTask, SdkConfig.scanTimeoutMs);
		}
	}
}
