/*
 * Formats epoch milliseconds and reformats date strings with SimpleDateFormat. A new formatter is
 * created on each call, using the default locale and time zone.
 */
package com.mellerex.libs.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 日期格式转换 */
public final class ESDateUtils {
	private static ESDateUtils instance = null;

	public static synchronized ESDateUtils getInstance() {
		if (null == instance) {
			instance = new ESDateUtils();
		}
		return instance;
	}

	/** 毫秒时间按pattern格式化 */
	public String timemap2StrDate(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** 按inPattern解析、按outPattern格式化；解析不了时原样返回 */
	public String formatDate(String date, String inPattern, String outPattern) {
		try {
			// parse accepts a match of just the leading text, so trailing characters do not cause
			// the fallback. An invalid pattern throws IllegalArgumentException, which is not
			// caught here.
			return new SimpleDateFormat(outPattern).format(new SimpleDateFormat(inPattern).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
