/*
 * Turns each location fix from the Baidu location SDK into a LocationModel, posts it on the
 * EventBus as an event with optType 1023 and passes it to WIFIService.onLocationReceived. Fixes
 * that are neither GPS nor network fixes are dropped before any event or statistic is sent. While
 * the service's pvLocation flag is set, the same fix also drives one NetStat report. That report
 * combines the saved login, device IP, channel code, current SSID/BSSID with a connection-type
 * code, and the coordinates.
 */
package com.mellerex.freewifi.service;

import de.greenrobot.event.EventBus;

import android.net.wifi.WifiInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.location.LocationModel;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.ssid.SuccessConnSSID;
import com.mellerex.freewifi.util.ChannelUtils;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.SuccessSsidStore;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.network.stat.NetStat;

/**
 * 服务定位监听器
 */
public final class ServiceLocationListener implements BDLocationListener {

	final WIFIService wifiService;
	public ServiceLocationListener(WIFIService wifiService) {
		this.wifiService = wifiService;
	}
	@Override
	public final void onReceiveLocation(BDLocation location) {
		LocationModel locModel = new LocationModel();

		// 定位精度半径
		locModel.setRadius(location.getRadius());
		// GPS and network fixes copy exactly the same fields; only the type check differs.
		if (location.getLocType() == BDLocation.TypeGpsLocation) {
			locModel.setLatitude(location.getLatitude());
			locModel.setLongitude(location.getLongitude());
			locModel.setAddress(location.getAddrStr());
			locModel.provinceName=location.getProvince();
			locModel.cityName=location.getCity();
			locModel.cityCode=location.getCityCode();
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			locModel.setLatitude(location.getLatitude());
			locModel.setLongitude(location.getLongitude());
			locModel.setAddress(location.getAddrStr());
			locModel.provinceName=location.getProvince();
			locModel.cityName=location.getCity();
			locModel.cityCode=location.getCityCode();
		} else {
			// 定位失败没有坐标，不发送定位数据和统计
			return;
		}
		/**
		 * 发送定位数据事件
		 */
		EventModel event = new EventModel();
		event.optType = 1023;
		event.bundle.putSerializable("locationdata", locModel);
		EventBus.getDefault().post(event);
		wifiService.onLocationReceived(locModel);

		// clearPvLocation is called before the report is built, ahead of any of the lookups below.
		if(wifiService.pvLocation){
			wifiService.clearPvLocation();
			// Coordinates are sent as strings made by concatenation, so a longitude of 116.4
			// becomes "116.4".
			String longitude=locModel.getLongitude()+"";
			String latitude=locModel.getLatitude()+"";
			LoginInfo loginInfo = CommonUtils.loadLoginInfo(WIFIApplication
					.getInstance());
			String account = "";
			String accountType = "";
			String ip=WifiHelper.getInstance().getIpAddressString();
			// With no saved login, account and accountType stay empty strings rather than null.
			if (null!=loginInfo) {
				account=loginInfo.account;
				accountType = loginInfo.type+"";
			}
			String channelCode = ChannelUtils
					.getChannelCode(WIFIApplication.getInstance());
			String pagearea = "0202130002";
			SuccessConnSSID successSsid = null;
			String bssid = null;
			String ssid ="";
			// The value -1 is kept when neither Wi-Fi nor any other network is connected.
			Integer currentSSidType=-1;// 当前连接的ssid类型：0 无WiFi，3 非已记录的ssid
			if(WifiHelper.isWifiConnected(WIFIApplication.getInstance())){
				WifiInfo wifiInfo = WifiHelper.getWifiInfo(WIFIApplication.getInstance());
				successSsid = SuccessSsidStore.loadSuccessSsid();
				ssid=CommonUtils.getWifiSsid(wifiInfo);
				bssid=wifiInfo.getBSSID();

				// Only a Wi-Fi whose SSID equals the stored successful one takes its recorded
				// connectWiFiKind; every other Wi-Fi is reported as type 3.
				if(successSsid != null && CommonUtils.getWifiSsid(wifiInfo).equals(successSsid.ssid)){
					currentSSidType=successSsid.connectWiFiKind;
				}else {
					currentSSidType=3;
				}
			}else {
				// Without Wi-Fi but with another connection, the type is 0 and the ssid slot
				// carries the network type name while bssid stays null.
				if (CommonUtils.isNetworkConnected()) {
					currentSSidType=0;
					ssid = CommonUtils.getNetworkType();
				}
			}
			// The Integer type code is stringified, so the no-network case is sent as "-1".
			NetStat.onEvent(account, accountType, ip, pagearea,
					null, null, ssid, bssid,
					currentSSidType+"", channelCode,latitude, longitude);// 统计埋点数据收集
		}
	}

}
