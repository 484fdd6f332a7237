/*
 * Static helpers shared across screens. Login state comes from the ESCacheUtils cache, and
 * requireLogin and openWebViewOrLogin use it to choose between the target page and the login page,
 * both opened with the slide-in animation. Per-account online lists live in the SharedPrefsStore
 * file online_list. The other helpers are stateless string, number and bitmap conversions plus
 * checks through the application's connectivity service.
 */
package com.mellerex.freewifi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.models.ObtainOnlineListModel;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.libs.cache.ESCacheUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

/**
 * 通用工具：登录信息、页面跳转、SSID 处理与网络状态
 */
public final class CommonUtils {

	/** 登录信息的缓存键，注销时写入空串 */
	private static final String loginInfoKey = "login_user_info";
	/**
	 * Pages are started by class name strings, so renaming or moving those activities must be
	 * mirrored here.
	 */
	private static final String loginActivityName = "com.mellerex.freewifi.activitys.LoginActivity";
	private static final String webViewActivityName = "com.mellerex.freewifi.activitys.WebViewActivity";

	private CommonUtils() {
	}

	/**
	 * 读取登录信息，未登录或已注销时返回 null
	 */
	public static LoginInfo loadLoginInfo(Context context) {
		try {
			LoginInfo info = ESCacheUtils.getInstance().getSharePreference(context, loginInfoKey, LoginInfo.class);
			// A missing record, a blank account or any exception from the cache all read as logged
			// out.
			return info == null || isBlank(info.account) ? null : info;
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveLoginInfo(Context context, LoginInfo info) {
		ESCacheUtils.getInstance().putSharePreference(context, loginInfoKey, info);
	}

	/**
	 * 某账号的第三方上网密码列表
	 */
	public static ObtainOnlineListModel loadOnlineList(Context context, String account) {
		// Each account is a key in the online_list preferences: saveOnlineList writes
		// model.toString(), and this method reads it back through getObject.
		return new SharedPrefsStore(context, "online_list").getObject(account, ObtainOnlineListModel.class);
	}

	public static void saveOnlineList(Context context, String account, ObtainOnlineListModel model) {
		// model must not be null, since toString is called on it.
		new SharedPrefsStore(context, "online_list").putString(account, model.toString());
	}

	/**
	 * 从右侧滑入打开页面
	 */
	public static void startActivitySlide(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 是否已登录；未登录且 showLogin 为 true 时打开登录页
	 */
	public static boolean requireLogin(Activity activity, boolean showLogin) {
		if (loadLoginInfo(activity) != null) {
			return true;
		}
		if (showLogin) {
			startActivitySlide(activity, new Intent().setClassName(activity, loginActivityName));
		}
		return false;
	}

	/**
	 * 已登录时打开网页；未登录时先登录，登录页带回 WebViewURL 和 kindname（请求码 10001）
	 */
	public static void openWebViewOrLogin(Activity activity, String url, String kindname) {
		if (requireLogin(activity, false)) {
			Intent intent = new Intent().setClassName(activity, webViewActivityName);
			intent.putExtra("WebViewURL", url);
			intent.putExtra("kindname", kindname);
			startActivitySlide(activity, intent);
		} else {
			// startActivityForResult is used here so the caller's onActivityResult gets request
			// code 10001 when login ends. The slide animation is added by hand because
			// startActivitySlide uses plain startActivity.
			Intent intent = new Intent().setClassName(activity, loginActivityName);
			intent.putExtra("isJump", 1);
			intent.putExtra("WebViewURL", url);
			intent.putExtra("kindname", kindname);
			activity.startActivityForResult(intent, 10001);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null view or a missing manager leaves the keyboard as it is.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 去掉 SSID 外层的一对双引号（WifiInfo.getSSID 带引号）
	 */
	public static String trimSsidQuotes(String ssid) {
		// The length check keeps a lone quote character from matching both ends. For example,
		// "Home" with quotes gives Home, and Home without quotes is returned unchanged.
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** 当前连接的 SSID，不带引号 */
	public static String getWifiSsid(WifiInfo wifiInfo) {
		// wifiInfo must not be null; getSsid adds that check.
		return trimSsidQuotes(wifiInfo.getSSID());
	}

	/** 同 getWifiSsid，wifiInfo 为 null 时返回 null */
	public static String getSsid(WifiInfo wifiInfo) {
		return wifiInfo == null ? null : getWifiSsid(wifiInfo);
	}

	/**
	 * values 为以 '|' 分隔的名称列表，value 与其中之一完全相同时返回 true
	 */
	public static boolean isValueInList(String values, String value) {
		if (values == null || value == null) {
			return false;
		}
		// The bar is escaped because split takes a regex. Matching is exact and case-sensitive, so
		// with values a|b the value b matches and B does not.
		for (String item : values.split("\\|")) {
			if (item.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** 两个串都不为 null 且其中一个包含另一个 */
	public static boolean isEitherContains(String first, String second) {
		// An empty string is contained in every string, so an empty first or second value gives
		// true.
		return first != null && second != null && (first.contains(second) || second.contains(first));
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * 账号的域名后缀，如 "user@wlan.example" 得 "@wlan.example"，无 '@' 时为空串
	 */
	public static String getDomainSuffix(String account) {
		int at = account == null ? -1 : account.indexOf('@');
		return at == -1 ? "" : account.substring(at);
	}

	/**
	 * 3DES 密钥：超过 24 位截断，不足时右补 '0'
	 */
	public static String padTo24(String key) {
		// key must not be null. For example, a 12-character key gets 12 '0' characters appended,
		// and a 30-character key keeps only its first 24.
		if (key.length() >= 24) {
			return key.substring(0, 24);
		}
		StringBuilder sb = new StringBuilder(key);
		while (sb.length() < 24) {
			sb.append('0');
		}
		return sb.toString();
	}

	/** DhcpInfo 等使用的小端整数 IP 转为点分形式 */
	public static String ipToString(int ip) {
		// The lowest byte becomes the first octet, so 0x0101A8C0 gives 192.168.1.1. Masking with
		// 0xff after the shift also clears the sign bits that >> copies in for the top byte.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	/** 秒数格式化为 HH:mm:ss */
	public static String formatDuration(int seconds) {
		// Hours do not wrap: 3725 gives 01:02:05, and 90000 gives 25:00:00.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public static byte[] bitmapToPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) WIFIApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected() {
		return NetworkUtils.isConnected(WIFIApplication.getInstance());
	}

	/** 当前网络的类型名，如 MOBILE；无网络时为空串 */
	public static String getNetworkType() {
		NetworkInfo info = getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * 移动数据开关是否打开；系统不提供该查询时返回 false
	 */
	public static boolean isMobileDataEnabled() {
		try {
			ConnectivityManager cm = (ConnectivityManager) WIFIApplication.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The method is looked up by name through reflection and made accessible. If it is
			// absent or the call throws, the catch returns false.
			Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(cm);
		} catch (Exception e) {
			return false;
		}
	}
}
