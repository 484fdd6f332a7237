/*
 * Runs on the SdkManager handler after a connection-change broadcast. It refreshes the DeviceInfo
 * state and handles a non-commerce network. When logged in, it reports AvailableCarrier with the
 * current SSID and resumes that SSID's paused offline session if the SSID is unchanged. Otherwise
 * it reports NotAvailable without an SSID list and pauses all offline sessions.
 */
package com.lorleza.wlan.sdk.connection;

import java.util.ArrayList;

import com.lorleza.wlan.sdk.api.ConnectState;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.offline.OfflineSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

final class WifiStateTask
        implements Runnable {
    private WifiStateReceiver owner;

    WifiStateTask(WifiStateReceiver receiver) {
        this.owner = receiver;
    }

    @Override
    public final void run() {
        try {
            // Must come first: the network checks, login state and SSID read below depend on the
            // refreshed state.
            this.owner.owner.refreshState();

            if (!this.owner.owner.isCommerceNetwork()) {
                DeviceInfo.handleNonCommerceNetwork(this.owner.owner);
            }

            if (this.owner.owner.isLoggedIn()) {
                if (this.owner.owner.eventsEnabled) {
                    JSONObject event = new JSONObject();
                    ArrayList ssids = new ArrayList();
                    ssids.add(this.owner.owner.getSsid());
                    try {
                        // Always sends AvailableCarrier with a one-element list, whatever the
                        // connectState field holds.
                        event.put(Constants.KEY_CONNECT_STATE, ConnectState.AvailableCarrier);
                        event.put(Constants.KEY_SSID_LIST, ssids);
                    } catch (JSONException ignored) {
                    }
                    SdkManager.getInstance();
                    SdkManager.notifyAccessPointAvailable(event);
                }
                // Resumes only when reconnecting to the same SSID as getLastSsid and that session
                // is paused. A null current SSID throws here and is swallowed.
                if (this.owner.owner.getSsid().equals(DeviceInfo.getInstance().getLastSsid())) {
                    if (OfflineSessionManager.getInstance().isPaused(this.owner.owner.getSsid()))
                        OfflineSessionManager.getInstance().resumeSession(this.owner.owner.getSsid());
                }
            } else {
                if (this.owner.owner.eventsEnabled) {
                    JSONObject event = new JSONObject();
                    try {
                        event.put(Constants.KEY_CONNECT_STATE, ConnectState.NotAvailable);
                    } catch (JSONException ignored) {
                    }
                    SdkManager.getInstance();
                    SdkManager.notifyAccessPointAvailable(event);
                }
                // Pauses only when some session is still running.
                if (!OfflineSessionManager.getInstance().allPaused())
                    OfflineSessionManager.getInstance().pauseAllSessions();
            }
        } catch (Throwable ignored) {
        }
    }
}
