/*
 * Runs periodically on the SdkManager handler and reposts itself after dataRefreshMs times
 * scanMultiplier. With encryptEnabled, it reacts to Wi-Fi being off and starts a login on a
 * carrier network that is not logged in. On a commerce network, a weak signal is rechecked after
 * authTimeoutMs. If it is still weak and there are no offline sessions and no login is running, it
 * disconnects and logs in. It then removes stale networks other than the current one and adjusts
 * scanMultiplier.
 */
package com.lorleza.wlan.sdk.connection;

import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.offline.OfflineSessionManager;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ReportManager;

import java.util.Iterator;
import java.util.Map;

final class WifiMonitorTask
	implements Runnable
{
	private DeviceInfo owner;

	WifiMonitorTask(DeviceInfo deviceInfo)
	{
		this.owner = deviceInfo;
	}

	@Override
	public final void run()
	{
		try
		{
			if (SdkConfig.encryptEnabled)
			{
				if (this.owner.wifiManager == null)
				{
					SdkManager.getInstance();
					this.owner.wifiManager = (WifiManager)SdkManager.getContext().getSystemService("wifi");
				}
				if (this.owner.wifiManager != null)
				{
					if (!this.owner.wifiManager.isWifiEnabled())
						DeviceInfo.handleWifiDisabled(this.owner);
					if (this.owner.isCarrierNetwork())
					{
						if ((!DeviceInfo.getInstance().isLoggedIn()) && (!SdkManager.getInstance().isLoggingIn()))
						{
							this.owner.startLogin();
						}
					}
					else
					{
						if (this.owner.isCommerceNetwork())
						{
							// A level at or below minRssiWeak counts as weak and sets the
							// multiplier back to 1.
							if (this.owner.wifiManager.getConnectionInfo().getRssi() <= SdkConfig.minRssiWeak)
							{
								this.owner.scanMultiplier = 1;
								// a weak signal is checked once more before reconnecting
								if (!this.owner.rssiWeakPending)
								{
									this.owner.rssiWeakPending = true;
									SdkManager.getInstance();
									Handler handler = SdkManager.getHandler();
									handler.postDelayed(this, SdkConfig.authTimeoutMs);
									// The early return also skips the stale-network cleanup and
									// the normal repost; the recheck post takes the place of that
									// repost.
									return;
								}
								this.owner.rssiWeakPending = false;
								if ((!OfflineSessionManager.getInstance().hasSessions()) && (!SdkManager.getInstance().isLoggingIn()))
								{
									// Disconnects and waits one second before startLogin.
									DeviceInfo.getInstance().disconnect();
									HttpUtils.sleep(1000L);
									this.owner.startLogin();
								}
							}
							else if (SdkConfig.reportEnabled)
							{
								this.owner.findApsBySsid(this.owner.commerceSsid);
							}
						}
					}
				}
			}
			// Skipped while isBusy. Keys are BSSIDs and values are SSIDs. Entries whose SSID
			// matches the current one, ignoring case, are kept, but the map is cleared afterwards
			// either way.
			if ((!this.owner.isBusy()) && (this.owner.staleNetworks != null) && (!this.owner.staleNetworks.isEmpty()))
			{
				Iterator entries = this.owner.staleNetworks.entrySet().iterator();
				while (entries.hasNext())
				{
					Map.Entry entry = (Map.Entry)entries.next();
					String ssid = (String)entry.getValue();
					String currentSsid = this.owner.getSsid();
					// A null current SSID makes equalsIgnoreCase return false, so the entry is
					// removed.
					boolean isCurrent = ssid.equalsIgnoreCase(currentSsid);
					if (!isCurrent)
					{
						String bssid = (String)entry.getKey();
						this.owner.removeNetwork(ssid, bssid);
					}
				}
				this.owner.staleNetworks.clear();
			}
			// Carrier sets the multiplier to 1 and commerce raises it by one up to 10; any other
			// network leaves it unchanged. Each commerce run with a multiplier of 5 or 10 starts
			// report retry 2. Because it stays at 10, that repeats on every run from then on.
			if (this.owner.isCarrierNetwork())
				this.owner.scanMultiplier = 1;
			else if (this.owner.isCommerceNetwork())
			{
				if (this.owner.scanMultiplier < 10)
				{
					this.owner.scanMultiplier = this.owner.scanMultiplier + 1;
				}
				if (this.owner.scanMultiplier % 5 == 0)
				{
					ReportManager.getInstance().startRetry(2);
				}
			}
			SdkManager.getInstance();
			Handler handler = SdkManager.getHandler();
			// Example: a multiplier of 3 waits three base intervals; the error path below uses the
			// same delay.
			handler.postDelayed(this, SdkConfig.dataRefreshMs * this.owner.scanMultiplier);
			return;
		}
		catch (Throwable error)
		{
			try
			{
				SdkManager.getInstance();
				Handler handler = SdkManager.getHandler();
				handler.postDelayed(this, SdkConfig.dataRefreshMs * this.owner.scanMultiplier);
			}
			catch (Throwable ignored)
			{
			}
		}
	}
}
