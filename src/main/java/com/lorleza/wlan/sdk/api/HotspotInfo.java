/*
 * Holds one hotspot's details as public mutable fields, with rssi starting at -1.
 */
package com.lorleza.wlan.sdk.api;

//热点信息
public final class HotspotInfo {
	public String ssid = null;
	public int rssi = -1;
	public String bssid = null;
	public int channel = 0;
	public int securityType = 0;
	public MerchantInfo merchantInfo = null;
}
