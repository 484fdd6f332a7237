/*
 * Stores any value as Gson JSON under a key in the ESCache preference file, using
 * ESSharedPreferences for storage and the shared ESGsonUtils for JSON. Null and the empty string
 * are both written as "". A missing key and a stored "" both read back as null.
 */
package com.mellerex.libs.cache;

import android.content.Context;

import com.mellerex.libs.utils.ESGsonUtils;

/** 以JSON保存对象、数字和字符串；保存""即清空，读空值得null */
public final class ESCacheUtils {
	private static ESCacheUtils instance = null;

	public static synchronized ESCacheUtils getInstance() {
		if (null == instance) {
			instance = new ESCacheUtils();
		}
		return instance;
	}

	public void putSharePreference(Context context, String key, Object value) {
		String json = null == value || "".equals(value) ? "" : ESGsonUtils.getInstance().toJson(value);
		new ESSharedPreferences(context).putString(key, json);
	}

	public <T> T getSharePreference(Context context, String key, Class<T> clazz) {
		String json = new ESSharedPreferences(context).getString(key);
		if ("".equals(json)) {
			return null;
		}
		return ESGsonUtils.getInstance().fromJson(json, clazz);
	}
}
