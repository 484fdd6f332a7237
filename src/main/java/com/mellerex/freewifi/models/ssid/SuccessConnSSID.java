/*
 * Record of a successfully connected hotspot: login credentials, logoff URL, AC and user IPs,
 * BSSID and SSID, partner and login method, with connectWiFiKind defaulting to 1.
 */
package com.mellerex.freewifi.models.ssid;

import com.mellerex.freewifi.models.BaseObject;

/**
 * @Description: 成功连接的热点
 */
public class SuccessConnSSID extends BaseObject {
    public String loginName = null;
    public String loginPWD = null;
    public String logoffURL = null;
    public String ACIP = null;
    public String userIP = null;
    public int connectWiFiKind = 1;// 连接WiFi的类型
    public String bssid = null;
    public String ssid = null;
    public int partnerId;// 合作商ID
    public String authenticationWay = "0";// 登陆方式
}
