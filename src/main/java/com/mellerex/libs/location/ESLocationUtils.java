/*
 * Wraps the Baidu LocationClient in one lazily created, shared instance. initLocation must run
 * first to create the client. startLocation then turns the byte codes into a mode and a coordinate
 * type, builds the options, registers the listener and starts. stopLocation removes the stored
 * listener and stops the client.
 */
package com.mellerex.libs.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.mellerex.libs.ESObject;

/**
 * 定位工具类,百度定位sdk封装<br>
 * 
 * 
 */
public class ESLocationUtils extends ESObject {

	/**
	 * Created on first use inside the synchronized getInstance, so concurrent first calls still
	 * get a single instance.
	 */
	private static ESLocationUtils instance = null;

	private LocationClient locationClient;
	private BDLocationListener locationListener;

	// gcj02	国测局加密经纬度坐标
	// bd09	百度墨卡托坐标
	// bd09ll	百度经纬度坐标
	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	/**
	 * startLocation overwrites this every time, so the initial value is never sent to the client.
	 */
	private String coordinateType = "gcj02";
	/**
	 * Stays 0 until set. startLocation turns any value of 0 or below into 1000 ms.
	 */
	private int scanSpanTime;

	// 定位的通道模式
	// Hight_Accuracy高精度定位模式:这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
	// Battery_Saving低功耗定位模式：这种定位模式下，不会使用GPS定位，只会使用网络定位（Wi-Fi和基站定位），节能效果会更好
	// Device_Sensors仅用设备定位模式：这种定位模式下，不需要连接网络，只使用GPS进行定位，这种模式下不支持室内环境的定位
	public static final byte LOCATIONMODE_HIGHT_ACCURACY = 0;
	public static final byte LOCATIONMODE_BATTERY_SAVING = 1;
	public static final byte LOCATIONMODE_DEVICE_SENSORS = 2;

	// 返回的坐标系类型
	// 国测局加密经纬度坐标（gcj02）
	public static final byte COORDINATE_SYSTEM_GCJ02 = 0x40;
	// 百度墨卡托坐标（bd09）
	public static final byte COORDINATE_SYSTEM_BD09 = 0x42;
	// 百度加密经纬度坐标（bd09ll）
	public static final byte COORDINATE_SYSTEM_BD09LL = 0x41;

	public static synchronized ESLocationUtils getInstance() {
		if (instance == null) {
			instance = new ESLocationUtils();
		}
		return instance;
	}

	public void initLocation(Context context) {
		System.out.println("ESLocationUtils.initLocation()");
		locationClient = new LocationClient(context);
	}

	public void setBDLocationListener(BDLocationListener locationListener) {
		this.locationListener = locationListener;
	}

	public void setScanSpanTime(int scanSpanTime) {
		this.scanSpanTime = scanSpanTime;
	}

	/**
	 * 开始定位 <br>
	 * 百度加密经纬度坐标（bd09ll） <br>
	 * 百度墨卡托坐标（bd09）
	 * 
	 * @param mode
	 *            定位模式
	 * @param coordinateSystemType
	 *            坐标系类型
	 * @param locationListener
	 *            监听
	 */
	public void startLocation(byte mode, byte coordinateSystemType, BDLocationListener locationListener) {
		// Replaces whatever listener was stored before, and stopLocation will later unregister
		// only this one.
		setBDLocationListener(locationListener);
		System.out.println("ESLocationUtils.startLocation()");

		// Unknown mode codes fall through to high accuracy. For example, 7 gives Hight_Accuracy.
		switch (mode) {
		case LOCATIONMODE_BATTERY_SAVING:
			locationMode = LocationMode.Battery_Saving;
			break;
		case LOCATIONMODE_DEVICE_SENSORS:
			locationMode = LocationMode.Device_Sensors;
			break;
		default:
			locationMode = LocationMode.Hight_Accuracy;
			break;
		}

		// Only GCJ02 and BD09 are matched. COORDINATE_SYSTEM_BD09LL (0x41) and any other code
		// reach the default "bd09ll".
		switch (coordinateSystemType) {
		case COORDINATE_SYSTEM_GCJ02:
			coordinateType = "gcj02";
			break;
		case COORDINATE_SYSTEM_BD09:
			coordinateType = "bd09";
			break;
		default:
			coordinateType = "bd09ll";
			break;
		}

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode); // 设置定位模式
		option.setCoorType(coordinateType); // 设置返回的坐标系类型
		// For example, 0 or -5 becomes 1000. The value is written back to the field, so later
		// starts reuse 1000.
		scanSpanTime = scanSpanTime <= 0 ? 1000 : scanSpanTime;
		option.setScanSpan(scanSpanTime); // 设置发起定位请求的间隔时间，未设置时为1000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		// Requires initLocation to have run, because locationClient is null until then.
		locationClient.setLocOption(option);
		if (this.locationListener != null) {
			locationClient.registerLocationListener(this.locationListener); //注册监听函数
		}
		locationClient.start();
	}

	/**
	 * 停止定位
	 * 
	 */
	public void stopLocation() {
		System.out.println("ESLocationUtils.stopLocation()");
		if (locationListener != null) {
			locationClient.unRegisterLocationListener(locationListener); // 注销监听函数
		}
		locationClient.stop();

	}

}
