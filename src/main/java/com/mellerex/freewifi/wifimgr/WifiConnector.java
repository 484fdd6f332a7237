/*
 * Joins the device to a named Wi-Fi network through WifiManager, first switching Wi-Fi on and
 * waiting while it is still enabling. connectToNetwork tries three things in turn: keep the
 * current connection, enable a saved configuration when no password is given, or build, add and
 * enable a new WifiConfiguration for the cipher type. findConfiguredNetwork does the
 * saved-configuration lookup for connectToNetwork and for other callers.
 */
package com.mellerex.freewifi.wifimgr;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.mellerex.freewifi.util.CommonUtils;

import java.util.List;

/**
 * 描述：WIFI静态处理类，只负责连接指定AP
 */
public final class WifiConnector
{
	/**
	 * Returns the first saved configuration whose SSID, after CommonUtils.trimSsidQuotes, equals
	 * either the bare ssid or the ssid in double quotes, so both stored forms match. Returns null
	 * when the list is null or nothing matches.
	 */
	public static WifiConfiguration findConfiguredNetwork(WifiManager wifiManager, String ssid)
	{
		List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
		if(null != wifiConfigurationList)
		{
			for(WifiConfiguration configuration : wifiConfigurationList)
			{
				String configSsid = CommonUtils.trimSsidQuotes(configuration.SSID);
				if(configSsid.equals("\""+ ssid + "\"") || configSsid.equals(ssid))
				{
					return configuration;
				}	
			}
		}
		
		return null;
	}
	
	/**
	 * Returns false when Wi-Fi cannot be switched on, ssid is null or empty, the type is
	 * WIFICIPHER_INVALID, addNetwork refuses the configuration or enableNetwork fails. Returns
	 * true once a network is enabled or the device is already on ssid.
	 */
	public static boolean connectToNetwork(WifiManager wifiManager,
			String ssid, String password, WifiCipherType wifiType) 
	{
		boolean isSuccess = false;
		
		// 如果wifi没有打开，先打开wifi
		if (!wifiManager.isWifiEnabled()) 
		{
			isSuccess = wifiManager.setWifiEnabled(true);
		} 
		else 
		{
			isSuccess = true;
		}
		
		if (isSuccess) 
		{
			// 等待wifi打开完成
			while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) 
			{
				// Each poll blocks the calling thread for 100 ms until the state leaves
				// WIFI_STATE_ENABLING. Interruptions are swallowed and polling goes on.
				try 
				{
					Thread.sleep(100L);
				} catch (InterruptedException e) 
				{
				}
			}
			if ((ssid == null) || ("".equals(ssid)))
			{
				return false;
			}
				 
			// Stays -1 unless the current connection is already to ssid.
			int networkId = -1;
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null && ssid.equals(CommonUtils.getWifiSsid(wifiInfo))) 
			{
				networkId = wifiInfo.getNetworkId();
			}
			
			// The device is already on the requested network and no new password was given, so
			// nothing is changed.
			if (-1 != networkId && TextUtils.isEmpty(password)) 
			{
				return true;
			}

			wifiManager.disableNetwork(networkId);
			WifiConfiguration wifiConfiguration = findConfiguredNetwork(wifiManager, ssid);
			// With no password, a saved configuration is enabled as it is. If enabling fails,
			// control falls through to building a new configuration.
			if (wifiConfiguration != null && TextUtils.isEmpty(password)) 
			{
				// Passing true for disableOthers makes this the only enabled network.
				isSuccess = wifiManager.enableNetwork(wifiConfiguration.networkId, true);
				if (isSuccess) 
				{
					return isSuccess;
				}
			}
        
			// SSID, WEP key and pre-shared key are written wrapped in double quotes, as
			// WifiConfiguration takes them as quoted strings.
			wifiConfiguration = new WifiConfiguration();
			
			wifiConfiguration.allowedAuthAlgorithms.clear();
			wifiConfiguration.allowedGroupCiphers.clear();
			wifiConfiguration.allowedKeyManagement.clear();
			wifiConfiguration.allowedPairwiseCiphers.clear();
			wifiConfiguration.allowedProtocols.clear();
			wifiConfiguration.SSID = ("\""+ ssid +"\"");
		
			if (wifiType == WifiCipherType.WIFICIPHER_NOPASS) 
			{ // WIFICIPHER_NOPASS
				wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
			else if(wifiType == WifiCipherType.WIFICIPHER_WEP)
			{
				wifiConfiguration.wepKeys[0] = "\"" + password +"\"";
				wifiConfiguration.hiddenSSID = true;
				wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfiguration.wepTxKeyIndex = 0;
			} 
			else if(wifiType == WifiCipherType.WIFICIPHER_WPA)
			{
				wifiConfiguration.preSharedKey = "\"" + password +"\"";
			
				wifiConfiguration.hiddenSSID = true;
				wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			
				wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				
				wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
			}
			else
			{
				// Any other cipher type leaves no configuration, so the method returns false.
				wifiConfiguration = null;
			}

			isSuccess = false;
			if(null != wifiConfiguration)
			{
				int networkID = wifiManager.addNetwork(wifiConfiguration);
				// A negative id means addNetwork refused the configuration, which leaves isSuccess
				// false.
				if(networkID >= 0)
				{
					isSuccess = wifiManager.enableNetwork(networkID, true);
				}
			}
		}
		
		return isSuccess;
	}
}
