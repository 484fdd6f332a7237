/*
 * A process-wide singleton over the private netstat_sdk preference file, holding the log switch
 * and a 16-byte AES key. The key is created on the first getPublicKey call, Base64-encoded with
 * CipherUtil, and returned by both key getters. Every caller therefore gets the same key for as
 * long as the app data exists.
 */
package com.mellerex.network.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellerex.network.util.CipherUtil;

import java.security.SecureRandom;

/** 统计的设置：日志开关和netstat.db的密钥，存于SharedPreferences文件"netstat_sdk" */
public final class SdkPreference {
	private static SdkPreference instance = null;
	private SharedPreferences prefs;

	private SdkPreference(Context context) {
		prefs = context.getSharedPreferences("netstat_sdk", Context.MODE_PRIVATE);
	}

	public static synchronized SdkPreference getInstance(Context context) {
		if (null == instance) {
			// The application context keeps the singleton from holding the first caller's
			// Activity.
			instance = new SdkPreference(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isShowLog() {
		return prefs.getBoolean("showLog", false);
	}

	public void setShowLog(boolean showLog) {
		prefs.edit().putBoolean("showLog", showLog).commit();
	}

	/** 首次使用时生成的随机AES密钥（Base64），之后一直使用 */
	public synchronized String getPublicKey() {
		// synchronized, so two first calls cannot each generate and store a different key.
		String key = prefs.getString("key", null);
		if (null == key) {
			byte[] raw = new byte[16];
			new SecureRandom().nextBytes(raw);
			key = CipherUtil.encodeBase64(raw);
			prefs.edit().putString("key", key).commit();
		}
		return key;
	}

	/** 对称加密，加解密用同一个密钥 */
	public String getPrivateKey() {
		return getPublicKey();
	}
}
