/*
 * Lookup table from AppConfig authentication result codes to the Chinese messages shown for them,
 * filled once in the constructor.
 */
package com.mellerex.freewifi.models.ssid;

import com.mellerex.freewifi.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 认证错误码
 */
public class ChinaNetAnd114FreeErrorCode {
	/**
	 * Keys are the AppConfig constants as stored; because the key type is Object, a lookup only
	 * hits when the probe equals the constant, boxed type included, and a miss returns null.
	 */
	public Map<Object, String> errorCode = new HashMap<Object, String>();

	/**
	 * Each new instance builds its own map; if two constants share a value, the later put replaces
	 * the earlier message.
	 */
	public ChinaNetAnd114FreeErrorCode() {
		errorCode.put(AppConfig.resultCode100, "认证失败(100)");
		errorCode.put(AppConfig.resultCode101, "认证失败(101)");
		errorCode.put(AppConfig.resultCode10001, "认证失败(10001)");
		errorCode.put(AppConfig.resultCode10002, "认证失败(10002)");
		errorCode.put(AppConfig.resultCode10003, "认证失败(10003)");
		errorCode.put(AppConfig.resultCode10004, "认证失败(10004)");
		errorCode.put(AppConfig.resultCode10005, "认证失败(10005)");
		errorCode.put(AppConfig.resultCode10006, "认证失败(10006)");
		errorCode.put(AppConfig.resultCode10007, "认证失败(10007)");
		// Most messages just echo a code in brackets, while this entry and the 200xx group give
		// user-facing explanations instead.
		errorCode.put(AppConfig.resultCode10008, "账号或WiFi被禁，请更换账号或WiFi重试");
		errorCode.put(AppConfig.resultCode10009, "认证失败(10009)");
		errorCode.put(AppConfig.resultCode10010, "认证失败(10010)");
		errorCode.put(AppConfig.resultCode10011, "认证失败(10011)");
		errorCode.put(AppConfig.resultCode10012, "认证失败(10012)");
		errorCode.put(AppConfig.resultCode10013, "认证失败(10013)");
		errorCode.put(AppConfig.resultCode10014, "认证失败(10014)");
		errorCode.put(AppConfig.resultCode10015, "认证失败(10015)");
		errorCode.put(AppConfig.resultCode20001, "抱歉，您的可用时长已经用完");
		errorCode.put(AppConfig.resultCode20002, "上网时段受限，请稍后重试");
		errorCode.put(AppConfig.resultCode20010, "抱歉，您的免费上网次数已用完");
		errorCode.put(AppConfig.resultCode20011, "您的账号已经在其他的终端上网，请确认");
		errorCode.put(AppConfig.resultCode20012, "您的余额不足");
		errorCode.put(AppConfig.resultCode20022, "资费错误");
		errorCode.put(AppConfig.resultCode20023, "资费错误");
		errorCode.put(AppConfig.resultCode20024, "抱歉，您本日免费上网次数已用完");
		errorCode.put(AppConfig.resultCode20025, "抱歉，您本日免费上网次数已用完");
	}
}
