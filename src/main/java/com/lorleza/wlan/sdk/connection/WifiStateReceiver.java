/*
 * Turns Wi-Fi broadcasts into tasks posted to the SdkManager handler, so the handling runs on that
 * handler's thread rather than in onReceive. Static helpers keep per-BSSID JSON records in the
 * DeviceInfo's pendingApData: connect times with a connected flag, and disconnect times keyed by
 * lastBssid. Supplicant error code 1 removes the failing network when removeFailedNetworks is set.
 */
package com.lorleza.wlan.sdk.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lorleza.wlan.sdk.config.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

final class WifiStateReceiver
        extends BroadcastReceiver {
    DeviceInfo owner;

    WifiStateReceiver(DeviceInfo deviceInfo) {
        this.owner = deviceInfo;
    }

    /**
     * Does nothing when there is no record for the current BSSID. Otherwise it appends the current
     * time to the ArrayList stored in the JSON under KEY_CONNECT_TIMES, creating the list if
     * absent, and sets KEY_CONNECTED to true. Errors are swallowed.
     */
    static void recordConnectTime(WifiStateReceiver receiver) {
        try {
            if (receiver.owner.pendingApData.containsKey(receiver.owner.getBssid())) {
                JSONObject apData = (JSONObject) receiver.owner.pendingApData.get(receiver.owner.getBssid());
                ArrayList times;
                if (apData.has(Constants.KEY_CONNECT_TIMES)) {
                    times = (ArrayList) apData.get(Constants.KEY_CONNECT_TIMES);
                } else {
                    times = new ArrayList();
                }
                times.add(Long.valueOf(System.currentTimeMillis()));
                apData.put(Constants.KEY_CONNECTED, true);
                apData.put(Constants.KEY_CONNECT_TIMES, times);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Acts only when removeFailedNetworks is set and errorCode is 1. It cancels the pending
     * connect first, remembers the SSID in failedSsid, then removes the network by SSID with a
     * null BSSID.
     */
    static void onSupplicantError(WifiStateReceiver receiver, String ssid, int errorCode) {
        if (receiver.owner.removeFailedNetworks && errorCode == 1) {
            DeviceInfo.cancelPendingConnect(receiver.owner);
            receiver.owner.failedSsid = ssid;
            receiver.owner.removeNetwork(ssid, null);
        }
    }

    /**
     * Keyed by lastBssid (the network just left), not the current BSSID; otherwise it works like recordConnectTime.
     */
    static void recordDisconnectTime(WifiStateReceiver receiver) {
        try {
            if (receiver.owner.pendingApData.containsKey(receiver.owner.lastBssid)) {
                JSONObject apData = (JSONObject) receiver.owner.pendingApData.get(receiver.owner.lastBssid);
                ArrayList times;
                if (apData.has(Constants.KEY_DISCONNECT_TIMES)) {
                    times = (ArrayList) apData.get(Constants.KEY_DISCONNECT_TIMES);
                } else {
                    times = new ArrayList();
                }
                times.add(Long.valueOf(System.currentTimeMillis()));
                apData.put(Constants.KEY_DISCONNECT_TIMES, times);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Connection-change actions post a WifiStateTask. SCAN_RESULTS posts a ScanResultTask. Wi-Fi
     * state and supplicant state actions post a SupplicantStateTask carrying the intent. Each
     * broadcast gets new task objects.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // STATE_CHANGE also matches the check at the end, so it posts both a WifiStateTask and a
        // SupplicantStateTask.
        if ((intent.getAction().equals("android.net.wifi.STATE_CHANGE")) || (intent.getAction().equals("android.net.wifi.supplicant.CONNECTION_CHANGE")))

            try {
                SdkManager.getInstance();
                Handler handler = SdkManager.getHandler();
                WifiStateTask stateTask = new WifiStateTask(this);
                handler.post(stateTask);
            } catch (Throwable ignored) {
            }
        else if ((intent.getAction().equals("android.net.wifi.SCAN_RESULTS")) && (this.owner.wifiManager != null))
            try {
                SdkManager.getInstance();
                Handler handler = SdkManager.getHandler();
                ScanResultTask scanTask = new ScanResultTask(this);
                handler.post(scanTask);
            } catch (Throwable ignored) {
            }
        if ((intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) || (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) || (intent.getAction().equals("android.net.wifi.supplicant.STATE_CHANGE")))
            try {
                SdkManager.getInstance();
                Handler handler = SdkManager.getHandler();
                SupplicantStateTask stateTask = new SupplicantStateTask(this, intent);
                handler.post(stateTask);
            } catch (Throwable ignored) {
            }
    }
}
