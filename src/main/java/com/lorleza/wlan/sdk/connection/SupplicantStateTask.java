package com.lorleza.wlan.sdk.connection;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

final class SupplicantStateTask implements Runnable {
	private WifiStateReceiver manager;
	private final Intent intent;

	SupplicantStateTask(WifiStateReceiver manager, Intent intent) {
		this.manager = manager;
		this.intent = intent;
	}

	@Override
	public final void run() {
		try {
			if (this.manager.owner.wifiManager == null) {
				this.manager.owner.attachContext(SdkManager.getInstance()
						.getContext());
			}
			if (this.manager.owner.wifiManager != null) {
				WifiInfo wifiInfo = this.manager.owner.wifiManager
						.getConnectionInfo();
				String ssid = wifiInfo.getSSID();
				ssid = DeviceInfo.stripQuotes(ssid);
				if ((wifiInfo != null) && (!ssid.equalsIgnoreCase(""))
						&& (!ssid.equalsIgnoreCase("<unknown ssid>"))) {
					SupplicantState curState = wifiInfo.getSupplicantState();
					if ((this.manager.owner.monitoring)
							&& (ssid.equalsIgnoreCase(this.manager.owner
									.targetSsid))
							&& (this.intent.getAction().equals(
									"android.net.wifi.supplicant.STATE_CHANGE"))) {
						WifiStateReceiver.onSupplicantError(this.manager,
								ssid,
								this.intent.getIntExtra("supplicantError", -1));
					}
					if (curState == SupplicantState.COMPLETED) {

						if ((this.manager.owner.monitoring)
								&& (ssid.equalsIgnoreCase(this.manager.owner
										.targetSsid))) {
							this.manager.owner.connected = true;
						}
						if ((!this.manager.owner.ipAssigned)
								&& (wifiInfo.getIpAddress() != 0)) {
							this.manager.owner.ipAssigned = true;
							this.manager.owner.getSsid();
							this.manager.owner.lastBssid = this.manager.owner
									.getBssid();
							WifiStateReceiver.recordConnectTime(this.manager);
						}

					} else {
						this.manager.owner.ipAssigned = false;
					}
				}

				NetworkInfo netInfo = (NetworkInfo) this.intent
						.getParcelableExtra("networkInfo");

				if ((netInfo != null)
						&& (netInfo.getState() == NetworkInfo.State.DISCONNECTED)) {
					if ((this.manager.owner.monitoring)
							&& (ssid.equalsIgnoreCase(this.manager.owner
									.targetSsid))) {
						this.manager.owner.connected = false;
						this.manager.owner.ipAssigned = false;
						DeviceInfo.resetState(this.manager.owner);
					}
					WifiStateReceiver.recordDisconnectTime(this.manager);
					this.manager.owner.lastBssid = "";
					return;
				}
			}
		} catch (Throwable ignored) {
		}
	}
}
