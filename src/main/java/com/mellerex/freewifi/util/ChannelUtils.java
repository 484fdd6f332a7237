/*
 * The lookup is synchronized, so only one caller fills the cache.
 */
package com.mellerex.freewifi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道编号：清单中 application 的 meta-data "CHANNEL"，读一次后缓存；没有时为空串
 */
public final class ChannelUtils {

	private static String channelCode = null;

	private ChannelUtils() {
	}

	public static synchronized String getChannelCode(Context context) {
		if (channelCode == null) {
			// Set to empty before the lookup, so a missing entry or a failed lookup is cached too
			// and is never retried.
			channelCode = "";
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
					// String.valueOf also accepts meta-data that the manifest stores as a number
					// rather than as text.
					channelCode = String.valueOf(info.metaData.get("CHANNEL"));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return channelCode;
	}
}
