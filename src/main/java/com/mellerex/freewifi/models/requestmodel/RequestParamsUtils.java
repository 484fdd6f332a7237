/*
 * Builds Volley MapRequests for the app's HTTP API and a login portal. Most builders start from
 * getBaseParams, which stamps device id, version, platform and a time-based signature, then add a
 * method name and its arguments and post the map to a fixed endpoint. getLogin3AParams and
 * getMellerexParams skip the base fields and send a fixed User-Agent instead. Requests are only
 * built here; callers queue them and receive results through the ESNetworkListener.
 */
package com.mellerex.freewifi.models.requestmodel;

import android.provider.Settings;

import com.android.volley.Request.Method;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.security.MD5;
import com.mellerex.libs.utils.ESGsonUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestParamsUtils {

	private String TAG = "RequestParams";

	private static RequestParamsUtils instance = null;

	public static RequestParamsUtils getInstance() {
		// Creates the shared instance on the first call, checking again inside the class lock
		// before constructing it.
		if (instance == null) {
			synchronized (RequestParamsUtils.class) {
				if (instance == null) {
					instance = new RequestParamsUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取上网密码
	 * 
	 * @param number
	 * @param listener
	 */
	@Deprecated
	public MapRequest get3APwd(String number, ESNetworkListener listener) {
		// The signature is keyed on number, so the same value is passed here and as the number
		// field.
		Map<String, String> dataMap = getBaseParams(number);
		dataMap.put("method", "getWiFiAccountV2");
		dataMap.put("number", number);
		dataMap.put("partner", "3");
		return new MapRequest<>(Method.POST,
				"http://203.0.113.10:8008/api", dataMap, listener);
	}

	public Map<String, String> getBaseParams(String number) {
		// One timestamp feeds both the timestamp field and the signature, so the server can
		// recompute sgin from the values sent. For example, number "abc" at 1000 ms sends
		// timestamp "1000" and sgin = MD5.crypt of "abc" + AppConfig.secretKey2 + "1000".
		long timestamp = System.currentTimeMillis();
		// A fresh map on each call lets each builder add its own keys without affecting others.
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("deviceid", Settings.Secure.getString(WIFIApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID));
		dataMap.put("version", WIFIApplication.getInstance().getVersionName());
		dataMap.put("platform", "android");
		dataMap.put("timestamp", String.valueOf(timestamp));
		dataMap.put("sgin", MD5.crypt(number + AppConfig.secretKey2 + timestamp));
		return dataMap;
	}

	public MapRequest getMellerexParams(String url, ESNetworkListener listener) {
		// GET with no body; only the fixed User-Agent header is added.
		return new MapRequest<>(Method.GET, url, null, listener, "114client");
	}

	public MapRequest getLogin3AParams(int method, String url, String sn, String pwd, String userip, String acip,
			ESNetworkListener listener) {
		Map<String, String> maps = new HashMap<>();
		maps.put("UserName", sn);
		maps.put("Password", pwd);
		// userip is sent under both UserIP and wlanuserip; acip goes under ACIP and wlanacip only
		// when non-null.
		maps.put("UserIP", userip);
		maps.put("wlanuserip", userip);
		if (acip != null) {
			maps.put("ACIP", acip);
			maps.put("wlanacip", acip);
		}
		// The int method picks the button value, not the HTTP verb: 0 sends Login and any other
		// value sends Logout, while the request itself is always POST.
		if (method == 0) {
			maps.put("button", "Login");
		} else {
			maps.put("button", "Logout");
		}
		return new MapRequest<>(Method.POST,url, maps,listener, "114client");
	}

	/**
	 * 登录
	 * 
	 * @param number
	 * @param password
	 * @param listener
	 */
	@Deprecated
	public MapRequest getLoginParams(String number, String password, ESNetworkListener listener) {
		Map<String, String> dataMap = getBaseParams(number);
		// The method key names the server operation, and its arguments follow the base fields.
		dataMap.put("method", "login");
		dataMap.put("number", number);
		dataMap.put("password", password);
		return new MapRequest<>(Method.POST, "http://203.0.113.10:8008/api",
				dataMap, listener);
	}

	/**
	 * 注册
	 * 
	 * @param number
	 * @param password
	 * @param listener
	 */
	@Deprecated
	public MapRequest getRegisterParams(String number, String password, ESNetworkListener listener) {
		Map<String, String> dataMap = getBaseParams(number);
		dataMap.put("method", "registration");
		dataMap.put("password", password);
		dataMap.put("number", number);
		// Posts to a different host than the other builders.
		return new MapRequest<>(Method.POST, "http://api-host.example:8082/api",
				dataMap, listener);
	}

	/**
	 * 获取密码
	 * 
	 * @param number
	 * @param type
	 * @param listener
	 */
	@Deprecated
	public MapRequest getPasswordParams(String number, int type, ESNetworkListener listener) {
		Map<String, String> dataMap = getBaseParams(number);
		dataMap.put("method", "getPassword");
		dataMap.put("number", number);
		// type is sent as its decimal string, so 2 becomes "2".
		dataMap.put("type", type + "");
		return new MapRequest<>(Method.POST, "http://203.0.113.10:8008/api",
				dataMap, listener);
	}

	/**
	 * 修改密码
	 * 
	 * @param number
	 * @param passwordOld
	 * @param passwordNew
	 * @param listener
	 */
	@Deprecated
	public MapRequest getModifyPasswordParams(String number, String passwordOld, String passwordNew,
			ESNetworkListener listener) {
		Map<String, String> dataMap = getBaseParams(number);
		dataMap.put("method", "modifyPassword");
		dataMap.put("number", number);
		dataMap.put("passwordOld", passwordOld);
		dataMap.put("passwordNew", passwordNew);
		return new MapRequest<>(Method.POST, "http://203.0.113.10:8008/api",
				dataMap, listener);
	}

	/**
	 * 获取附近的SSID
	 * 
	 * @param number
	 * @param latitude
	 * @param longitude
	 * @param listener
	 */
	@Deprecated
	public MapRequest getSSIDParams(String number, double latitude, double longitude, ESNetworkListener listener) {
		Map<String, String> dataMap = getBaseParams(number);
		dataMap.put("method", "getSSIDs");
		dataMap.put("number", number);
		// Coordinates are sent through string concatenation, so 31.25 becomes "31.25". Distance
		// and limit are fixed.
		dataMap.put("latitude", latitude + "");
		dataMap.put("longitude", longitude + "");
		dataMap.put("distance", "500");
		dataMap.put("limit", "1000");
		ESGsonUtils.getInstance().toJson(dataMap);
		return new MapRequest<>(Method.POST, "http://203.0.113.10:8008/api",
				dataMap, listener);
	}
}
