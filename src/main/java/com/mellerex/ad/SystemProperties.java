package com.mellerex.ad;

/**
 * Reads a system property of the platform, "" when it is not set or can't be read.
 */
final class SystemProperties {
	static String get(String key) {
		try {
			return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
		} catch (Exception e) {
			return "";
		}
	}
}
