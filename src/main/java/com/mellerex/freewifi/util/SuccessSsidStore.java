/*
 * Saves, loads and clears one SuccessConnSSID under a single key in the success_ssid preferences,
 * using the application context so that no activity is needed.
 */
package com.mellerex.freewifi.util;

import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.models.ssid.SuccessConnSSID;

/**
 * 最近一次上网成功的热点，下线时用它注销
 */
public final class SuccessSsidStore {

	private static final String prefsName = "success_ssid";
	private static final String ssidKey = "successConnSSID";

	private SuccessSsidStore() {
	}

	public static void saveSuccessSsid(SuccessConnSSID ssid) {
		// The object is stored as its toString() text, which loadSuccessSsid parses back with
		// getObject.
		new SharedPrefsStore(WIFIApplication.getInstance(), prefsName).putString(ssidKey, ssid.toString());
	}

	/** 没有保存时返回 null */
	public static SuccessConnSSID loadSuccessSsid() {
		return new SharedPrefsStore(WIFIApplication.getInstance(), prefsName).getObject(ssidKey,
				SuccessConnSSID.class);
	}

	public static void clearSuccessSsid() {
		// Clearing overwrites the stored text instead of removing the key.
		new SharedPrefsStore(WIFIApplication.getInstance(), prefsName).putString(ssidKey, "");
	}
}
