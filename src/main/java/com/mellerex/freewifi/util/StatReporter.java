/*
 * Sends page-view statistics through NetStat, combining the logged-in account, the Wi-Fi IP
 * address and the distribution channel. onEventPV also reports the network in use and how the
 * current Wi-Fi was connected; onEventPVWithoutNetwork sends only the account, IP and event ID.
 */
package com.mellerex.freewifi.util;

import android.net.wifi.WifiInfo;

import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.ssid.SuccessConnSSID;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.network.stat.NetStat;

/** 用户统计信息上报接口 */
public final class StatReporter
{
    /**
     * 统计页面点击的方法
     * @param eid 页面标识
     */
    public static void onEventPV(String eid)
    {
        // Without stored login info, the account and type are sent as empty strings.
        String userAccount = "";
        String accountType = "";

        String ip = WifiHelper.getInstance().getIpAddressString();
        
        LoginInfo info = CommonUtils.loadLoginInfo(WIFIApplication.getInstance());
        if (info != null)
        {
            userAccount = info.account;
            accountType = info.type + "";
        }

        String kind = ChannelUtils.getChannelCode(WIFIApplication.getInstance());

        int partnerid = 0;
        String networkName = "";
        String bssid = null;

        // On Wi-Fi the SSID and BSSID are sent. partnerid is the stored connection kind when the
        // current SSID matches the last successful connection, and 3 otherwise.
        if (WifiHelper.isWifiConnected(WIFIApplication.getInstance()))
        {
            WifiInfo wifiInfo = WifiHelper.getWifiInfo(WIFIApplication.getInstance());
            SuccessConnSSID connSSID = SuccessSsidStore.loadSuccessSsid();
            
            networkName = CommonUtils.getWifiSsid(wifiInfo);
            bssid = wifiInfo.getBSSID();
            if (connSSID != null
                    && CommonUtils.getWifiSsid(wifiInfo).equals(connSSID.ssid))
            {
                partnerid = connSSID.connectWiFiKind;
            }
            else
            {
                partnerid = 3;
            }
        }
        else if (CommonUtils.isNetworkConnected())
        {
            // On a connection other than Wi-Fi only the network type name is sent, with a null
            // BSSID and partnerid 0; when offline, the name stays empty.
            networkName = CommonUtils.getNetworkType();
        }

        NetStat.onEvent(userAccount, accountType, ip, eid, null, null, networkName, bssid, partnerid + "",
                kind);
    }
    
    /**
     * 统计页面点击的方法（不带网络信息）
     * @param eid 页面标识
     */
    public static void onEventPVWithoutNetwork(String eid)
    {
        String userAccount = "";
        String accountType = "";

        String ip = WifiHelper.getInstance().getIpAddressString();
        
        LoginInfo info = CommonUtils.loadLoginInfo(WIFIApplication.getInstance());
        if (info != null)
        {
            userAccount = info.account;
            accountType = info.type + "";
        }

        NetStat.onEvent(userAccount, accountType, ip, eid, null, null);
    }
}
