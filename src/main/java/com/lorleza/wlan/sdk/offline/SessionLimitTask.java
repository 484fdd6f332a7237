/*
 * Limit-check loop on the SDK handler: while sessions exist it runs checkSessions and reposts
 * itself every SdkConfig.httpConnectTimeoutMs; once the map is empty it stops, and after an error
 * it reposts only if sessions remain.
 */
package com.lorleza.wlan.sdk.offline;

import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.connection.SdkManager;

final class SessionLimitTask implements Runnable {

	private OfflineSessionManager manager;
	
	SessionLimitTask(OfflineSessionManager manager) { this.manager = manager; }
	
    @Override
	public final void run() {
		try {
			if (this.manager.hasSessions()) {
				this.manager.checkSessions();
				SdkManager.getInstance().getHandler().postDelayed(this.manager.limitTask, SdkConfig.httpConnectTimeoutMs);
			} else {
				SdkManager.getInstance().getHandler().removeCallbacks(this.manager.limitTask);
			}
		} catch (Throwable ignore) {
			if (this.manager.hasSessions()) {
				SdkManager.getInstance().getHandler().postDelayed(this.manager.limitTask, SdkConfig.httpConnectTimeoutMs);
			}
		}
	}
}
