/*
 * Lazily creates one Gson under a synchronized getInstance and forwards JSON conversions to it, so
 * all callers share one default-configured Gson.
 */
package com.mellerex.libs.utils;

import com.google.gson.Gson;

/** 共用的Gson */
public final class ESGsonUtils {
	private static ESGsonUtils instance = null;
	private Gson gson = new Gson();

	public static synchronized ESGsonUtils getInstance() {
		if (null == instance) {
			instance = new ESGsonUtils();
		}
		return instance;
	}

	public <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public String toJson(Object object) {
		return gson.toJson(object);
	}
}
