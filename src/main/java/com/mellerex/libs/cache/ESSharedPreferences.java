/*
 * A thin wrapper over the private ESCache preference file. A missing string reads as "" and a
 * missing long reads as -1.
 */
package com.mellerex.libs.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences文件"ESCache"的读写，ESCacheUtils的存储 */
public class ESSharedPreferences {
	private SharedPreferences prefs;

	public ESSharedPreferences(Context context) {
		this.prefs = context.getSharedPreferences("ESCache", Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so a read through another instance right afterwards sees
		// the value.
		prefs.edit().putString(key, value).commit();
	}

	public long getLong(String key) {
		return prefs.getLong(key, -1L);
	}
}
