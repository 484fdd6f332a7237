/*
 * Handles one Wi-Fi broadcast by reading the current connection and updating the shared state on
 * receiver.owner (monitoring, targetSsid, connected, ipAssigned, lastBssid). While the target SSID
 * is monitored, it forwards supplicant errors and marks a completed association as connected. It
 * records the connect time once per IP assignment, and on a DISCONNECTED network state it resets
 * the owner and records the disconnect time. Any Throwable ends the task silently, so a failing
 * broadcast never escapes the executor.
 */
package com.lorleza.wlan.sdk.connection;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

final class SupplicantStateTask implements Runnable {
	/**
	 * The receiver's owner holds every flag this task reads and writes.
	 */
	private WifiStateReceiver receiver;
	private final Intent intent;

	SupplicantStateTask(WifiStateReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}

	@Override
	public final void run() {
		try {
			// Tries attachContext with the SDK's context; if wifiManager is still null afterwards,
			// the check below skips the whole task.
			if (this.receiver.owner.wifiManager == null) {
				this.receiver.owner.attachContext(SdkManager.getInstance()
						.getContext());
			}
			if (this.receiver.owner.wifiManager != null) {
				WifiInfo wifiInfo = this.receiver.owner.wifiManager
						.getConnectionInfo();
				String ssid = wifiInfo.getSSID();
				ssid = DeviceInfo.stripQuotes(ssid);
				// An empty SSID or the "<unknown ssid>" placeholder leaves nothing to judge, so
				// supplicant handling is skipped, but the disconnect check below still runs.
				if ((wifiInfo != null) && (!ssid.equalsIgnoreCase(""))
						&& (!ssid.equalsIgnoreCase("<unknown ssid>"))) {
					SupplicantState curState = wifiInfo.getSupplicantState();
					// Errors are forwarded only for the monitored target and only on supplicant
					// state-change broadcasts; -1 stands in when the intent has no error extra.
					if ((this.receiver.owner.monitoring)
							&& (ssid.equalsIgnoreCase(this.receiver.owner
									.targetSsid))
							&& (this.intent.getAction().equals(
									"android.net.wifi.supplicant.STATE_CHANGE"))) {
						WifiStateReceiver.onSupplicantError(this.receiver,
								ssid,
								this.intent.getIntExtra("supplicantError", -1));
					}
					if (curState == SupplicantState.COMPLETED) {

						if ((this.receiver.owner.monitoring)
								&& (ssid.equalsIgnoreCase(this.receiver.owner
										.targetSsid))) {
							this.receiver.owner.connected = true;
						}
						// ipAssigned makes the connect time be recorded once per connection. A
						// COMPLETED broadcast with IP 0 does nothing, the first one with a
						// non-zero IP records the time, and later ones skip. Any non-COMPLETED
						// state clears the flag, so the next completion records again.
						if ((!this.receiver.owner.ipAssigned)
								&& (wifiInfo.getIpAddress() != 0)) {
							this.receiver.owner.ipAssigned = true;
							this.receiver.owner.getSsid();
							this.receiver.owner.lastBssid = this.receiver.owner
									.getBssid();
							WifiStateReceiver.recordConnectTime(this.receiver);
						}

					} else {
						this.receiver.owner.ipAssigned = false;
					}
				}

				// Null on broadcasts that carry no "networkInfo" extra, which skips the disconnect
				// branch.
				NetworkInfo netInfo = (NetworkInfo) this.intent
						.getParcelableExtra("networkInfo");

				if ((netInfo != null)
						&& (netInfo.getState() == NetworkInfo.State.DISCONNECTED)) {
					// The owner is reset only when the lost network is the target, but the
					// disconnect time and lastBssid are cleared on every disconnect.
					if ((this.receiver.owner.monitoring)
							&& (ssid.equalsIgnoreCase(this.receiver.owner
									.targetSsid))) {
						this.receiver.owner.connected = false;
						this.receiver.owner.ipAssigned = false;
						DeviceInfo.resetState(this.receiver.owner);
					}
					WifiStateReceiver.recordDisconnectTime(this.receiver);
					this.receiver.owner.lastBssid = "";
					return;
				}
			}
		} catch (Throwable ignored) {
		}
	}
}
