/*
 * Holds the app's fixed values: the channel id and key parts used for request headers and
 * encryption, the local broadcast actions, cache and preference keys, ad place ids, the number of
 * signal levels, the authentication result codes and the feedback type list. All members are
 * static constants or a static factory, so nothing here changes at run time and any screen can
 * read them directly.
 */
package com.mellerex.freewifi.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用配置：接口密钥、广播动作、缓存键与认证结果码
 */
public final class AppConfig {

	/** 渠道标识，请求头 channel-id，也是加密密钥的一部分 */
	public static final String partnerId = "10001";
	/** 与版本号、partnerId 拼成 24 位 3DES 密钥 */
	public static final String secretKey1 = "mx114wifikey";
	/** 旧接口签名用 */
	public static final String secretKey2 = "mx114wifisign";
	/** 梦享WLAN SDK 的应用标识，注册时交给 SDK（SdkManager.register 的 AppKey） */
	public static final String lorleZaAppKey = "YOUR_WLAN_SDK_APP_KEY";
	/** Volley 缓存目录名 */
	public static final String appName = "freewifi";
	/** 加密传输标记（请求头 e-type），1 为明文，其他值为 3DES 密文 */
	public static final int encryptFlag = 2;

	/** 合作商类型字典的缓存键 */
	public static final String partnerCodeKey = "partner_type_dictionary";
	/** 认证页面左上角的返回文字 */
	public static final String authKindName = "WiFi认证";
	/** 定位信息的 SharedPreferences 文件名 */
	public static final String locationInfoKey = "locationInfo";

	/** 本地广播：扫描结果或信号强度更新 */
	public static final String scanResultAction = "com.mellerex.freewifi.SCAN_RESULT";
	/** 本地广播：用户注销 */
	public static final String logoutUserInfoAction = "com.mellerex.freewifi.LOGOUT_USER_INFO";
	/** 本地广播：连接 WiFi */
	public static final String connectWifiAction = "com.mellerex.freewifi.CONNECT_WIFI";

	/** 广告位 */
	public static final String adPlaceId302 = "302";
	/**
	 * Ad place ids are kept as strings, as are the result codes below.
	 */
	public static final String adPlaceId307 = "307";

	/** 信号等级的档数 */
	public static final int signalLevelCount = 5;

	/** 3A 认证结果码，与 AuthenticationReply.getErrorCode() 比较 */
	public static final String resultCode100 = "100";
	/**
	 * Result codes are String constants, so compare them with equals; == only tests whether two
	 * references are the same object.
	 */
	public static final String resultCode101 = "101";
	public static final String resultCode10001 = "10001";
	public static final String resultCode10002 = "10002";
	public static final String resultCode10003 = "10003";
	public static final String resultCode10004 = "10004";
	public static final String resultCode10005 = "10005";
	public static final String resultCode10006 = "10006";
	public static final String resultCode10007 = "10007";
	public static final String resultCode10008 = "10008";
	public static final String resultCode10009 = "10009";
	public static final String resultCode10010 = "10010";
	public static final String resultCode10011 = "10011";
	public static final String resultCode10012 = "10012";
	public static final String resultCode10013 = "10013";
	public static final String resultCode10014 = "10014";
	public static final String resultCode10015 = "10015";
	public static final String resultCode20001 = "20001";
	public static final String resultCode20002 = "20002";
	public static final String resultCode20010 = "20010";
	public static final String resultCode20011 = "20011";
	public static final String resultCode20012 = "20012";
	public static final String resultCode20022 = "20022";
	public static final String resultCode20023 = "20023";
	public static final String resultCode20024 = "20024";
	public static final String resultCode20025 = "20025";

	/**
	 * 意见反馈类型，下标即提交的 feedbackType
	 */
	public static List<String> getFeedbackTypes() {
		// A new ArrayList is built on each call, so a caller may add to it or remove from it
		// without changing what later callers get. The order fixes the index, so 功能建议 is type 0
		// and 其他 is type 5.
		return new ArrayList<String>(Arrays.asList("功能建议", "连接问题", "界面问题", "账号问题", "广告问题", "其他"));
	}
}
