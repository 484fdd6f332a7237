/*
 * Reposts itself on the SdkManager handler every time it runs. With debugEnabled, it counts runs
 * and from the twentieth one sends the pending AP data while a network is present. With a network,
 * it connects to getNextSsid if not connected and waits httpTotalTimeoutMs; without one it waits
 * httpReadTimeoutMs.
 */
package com.lorleza.wlan.sdk.connection;

import android.os.Handler;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.server.ServerClient;

final class SessionCheckTask
        implements Runnable {
    private DeviceInfo owner;

    SessionCheckTask(DeviceInfo deviceInfo) {
        this.owner = deviceInfo;
    }

    @Override
    public final void run() {
        try {
            if (SdkConfig.debugEnabled) {
                // The counter rises by one per run up to 20. From then on every run tries to send
                // until one succeeds, which clears the data and resets the counter; a failed send
                // keeps both.
                if (this.owner.sessionChecks >= 20) {
                    if ((!this.owner.pendingApData.isEmpty()) && (this.owner
                            .hasNetwork())) {
                        ResultCode result = ServerClient.getInstance().sendApData(this.owner.pendingApData);
                        if (result == ResultCode.Success) {
                            this.owner.pendingApData.clear();
                            this.owner.sessionChecks = 0;
                        }
                    }
                } else this.owner.sessionChecks += 1;
            }

            if (this.owner.hasNetwork()) {
                if (!this.owner.isConnected()) this.owner.connectNetwork(this.owner.getNextSsid());
                SdkManager.getInstance();
                Handler handler = SdkManager.getHandler();
                handler.postDelayed(this, SdkConfig.httpTotalTimeoutMs);
            } else {
                SdkManager.getInstance();
                Handler handler = SdkManager.getHandler();
                handler.postDelayed(this, SdkConfig.httpReadTimeoutMs);
            }
        } catch (Throwable error) {
            try {
                SdkManager.getInstance();
                Handler handler = SdkManager.getHandler();
                handler.postDelayed(this, SdkConfig.httpTotalTimeoutMs);
            } catch (Throwable ignored) {
            }
        }
    }
}
