/*
 * One hotspot: server-side location and partner data plus local scan state such as signal level,
 * password and cipher type; getSSIDName strips surrounding quotes.
 */
package com.mellerex.freewifi.models.ssid;

import com.mellerex.freewifi.models.responsemodels.BaseResult;
import com.mellerex.freewifi.wifimgr.WifiCipherType;

public class SSIDModelApp extends BaseResult{

	public Long id;
	public String ssidName;// 名字
	public String specId;// 硬件特征码
	public int partnerId;// 合作商ID  
	public String authenticationWay = "0";  
	public String partnerName;// 合作商名字
	public String address;// 地址
	public String latitude;// 纬度
	public String longitude;// 经度
	public String mac;// mac
	public String distance;// 距离
	public int loginType;// 登录类型
	
	public int level = -1000;// 等级
	public String password = null;// 密码
	public WifiCipherType wifiCipherType = WifiCipherType.WIFICIPHER_NOPASS;// 类型
	public int mSecurityType = -1;// 加密方式
	public int mWiFiType = 0;// WiFi类型

	public SSIDModelApp() {
	}

	/**
	 * @Description: 返回去掉引号的ssid名
	 */
	public String getSSIDName() {
		String name = ssidName;
		// Null or empty names come back unchanged.
		if (ssidName == null || "".equals(ssidName)) {
			name = ssidName;
		} else {
			// A quote anywhere drops the first character, then any remaining quote drops the last:
			// a name wrapped in quotes, such as quoted Cafe, loses both and gives Cafe.
			if (-1 != name.indexOf("\"")) {
				name = name.substring(1, name.length());
			}
			if (-1 != name.lastIndexOf("\"")) {
				name = name.substring(0, name.length() - 1);
			}
		}

		return name;
	}
}
