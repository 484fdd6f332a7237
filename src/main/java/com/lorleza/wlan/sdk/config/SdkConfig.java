/*
 * Keeps SDK-wide settings as static fields with built-in defaults, shared by all code in the
 * process. load overwrites a fixed set of them from FileStore, using each field's current value as
 * the fallback. setInt and setBoolean match a key case-insensitively against the Constants names,
 * update the matching field and persist the value under that constant. A key that matches no
 * branch changes nothing and raises no error.
 */
package com.lorleza.wlan.sdk.config;

import com.lorleza.wlan.sdk.storage.FileStore;

public final class SdkConfig {
	
	/**
	 * 15 * 60 * 1000 = 900,000 ms, i.e. 15 minutes; locationIntervalMs and pingIntervalMs use the
	 * same product.
	 */
	public static int heartbeatIntervalMs = 15 * 60 * 1000;
	public static int locationIntervalMs = 15 * 60 * 1000;
	/**
	 * 5 * 60 * 1000 = 300,000 ms, i.e. 5 minutes.
	 */
	public static int reconnectIntervalMs = 5 * 60 * 1000;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int (max 2,147,483,647); int products
	 * like this overflow past about 24.8 days.
	 */
	public static int oneDayMs = 24 * 60 * 60 * 1000;
	/**
	 * 14 * 60 * 1000 = 840,000 ms, one minute below the 900,000 ms heartbeat default.
	 */
	public static int sessionTimeoutMs = 14 * 60 * 1000;
	public static int maxRetryCount = 3;
	
	public static int scanTimeoutMs = 120000;
	private static int pingIntervalMs = 15 * 60 * 1000;
	public static int socketTimeoutMs = 40000;
	public static int requestTimeoutMs = 30000;
	public static int httpConnectTimeoutMs = 60000;
	public static int httpReadTimeoutMs = 60000;
	/**
	 * Static initializers run once, in textual order, so this reads httpReadTimeoutMs's default
	 * 60000 and yields 120000. Moving it above httpReadTimeoutMs would read 0. Later changes to
	 * httpReadTimeoutMs do not rescale it.
	 */
	public static int httpTotalTimeoutMs = httpReadTimeoutMs * 2;
	private static int retryDelayMs = 120000;
	/**
	 * Same rule as the total timeout: evaluated once from retryDelayMs's default, 120000 * 2 =
	 * 240000. It depends on retryDelayMs being declared first.
	 */
	private static int maxRetryDelayMs = retryDelayMs * 2;
	public static int authTimeoutMs = 7000;
	   
	public static int dataRefreshMs = 120000;
	public static int minSignalCount = 20;
	public static int minRssiStrong = -70;
	public static int minRssiWeak = -95;
	public static int maxAttempts = 30;
	public static int defaultMode = 0;
	public static int batchSize = 16;
	public static int maxFailures = 7;
	public static int queueSize = 16;
	public static int maxConcurrency = 20;
	
	/**
	 * 27 and 29 are Android API level numbers; 29 is the level of Android 10.
	 */
	public static int apiLevelThreshold = 27;
	public static int android10ApiLevel = 29;
	public static int shortDelayMs = 5000;
	public static int longDelayMs = 10000;
	
	/**
	 * Flags that load reads take their persisted value; the rest keep these defaults unless
	 * setBoolean changes them at run time.
	 */
	public static boolean debugEnabled = false;
	public static boolean logEnabled = true;
	public static boolean autoLoginEnabled = true;
	/**
	 * Private with no getter here; load and setBoolean are the only writers shown.
	 */
	private static boolean checkEnabled = true;
	public static boolean wifiAutoConnectEnabled = true;
	public static boolean gpsEnabled = false;
	public static boolean cacheEnabled = true;
	public static boolean encryptEnabled = false;
	public static boolean testMode = false;
	public static boolean autoReconnect = true;
	public static boolean reportEnabled = true;
	public static boolean updateEnabled = true;
	public static boolean upgradeEnabled = false;
	public static boolean statEnabled = true;
	
	/**
	 * Each read passes the field's current value as fallback, so a key never stored leaves the
	 * field untouched. With no scan timeout stored, for example, scanTimeoutMs stays 120000.
	 * Calling load again re-reads the same keys with the same result.
	 */
	public static void load() {
		wifiAutoConnectEnabled = FileStore.getInstance().getBoolean(Constants.KEY_WIFI_AUTO_CONNECT, wifiAutoConnectEnabled);
		autoLoginEnabled = FileStore.getInstance().getBoolean(Constants.KEY_AUTO_LOGIN, autoLoginEnabled);
		debugEnabled = FileStore.getInstance().getBoolean(Constants.KEY_DEBUG, debugEnabled);
		checkEnabled = FileStore.getInstance().getBoolean(Constants.KEY_CHECK, checkEnabled);
		gpsEnabled = FileStore.getInstance().getBoolean(Constants.KEY_GPS, gpsEnabled);
		autoReconnect = FileStore.getInstance().getBoolean(Constants.KEY_AUTO_RECONNECT, autoReconnect);
		upgradeEnabled = FileStore.getInstance().getBoolean(Constants.KEY_UPGRADE, upgradeEnabled);
		encryptEnabled = FileStore.getInstance().getBoolean(Constants.KEY_ENCRYPT, encryptEnabled);
		reportEnabled = FileStore.getInstance().getBoolean(Constants.KEY_REPORT, reportEnabled);
		updateEnabled = FileStore.getInstance().getBoolean(Constants.KEY_UPDATE, updateEnabled);
		statEnabled = FileStore.getInstance().getBoolean(Constants.KEY_STAT, statEnabled);
		
		scanTimeoutMs = FileStore.getInstance().getInt(Constants.KEY_SCAN_TIMEOUT, scanTimeoutMs);
		pingIntervalMs = FileStore.getInstance().getInt(Constants.KEY_PING_INTERVAL, pingIntervalMs);
		requestTimeoutMs = FileStore.getInstance().getInt(Constants.KEY_REQUEST_TIMEOUT, requestTimeoutMs);
		httpConnectTimeoutMs = FileStore.getInstance().getInt(Constants.KEY_HTTP_CONNECT_TIMEOUT, httpConnectTimeoutMs);
		httpReadTimeoutMs =  FileStore.getInstance().getInt(Constants.KEY_HTTP_READ_TIMEOUT, httpReadTimeoutMs);
		// Read on its own key, independent of the read timeout: with 30000 stored for the read
		// timeout and nothing for the total, the total stays 120000.
		httpTotalTimeoutMs = FileStore.getInstance().getInt(Constants.KEY_HTTP_TOTAL_TIMEOUT, httpTotalTimeoutMs);
		retryDelayMs = FileStore.getInstance().getInt(Constants.KEY_RETRY_DELAY, retryDelayMs);
		// Loaded separately, so a stored retryDelayMs does not change it; with only 60000 stored
		// for retryDelayMs, maxRetryDelayMs stays 240000.
		maxRetryDelayMs = FileStore.getInstance().getInt(Constants.KEY_MAX_RETRY_DELAY, maxRetryDelayMs);
		authTimeoutMs = FileStore.getInstance().getInt(Constants.KEY_AUTH_TIMEOUT, authTimeoutMs);
		dataRefreshMs = FileStore.getInstance().getInt(Constants.KEY_DATA_REFRESH, dataRefreshMs);
		minSignalCount = FileStore.getInstance().getInt(Constants.KEY_MIN_SIGNAL_COUNT, minSignalCount);
		minRssiStrong = FileStore.getInstance().getInt(Constants.KEY_MIN_RSSI_STRONG, minRssiStrong);
		minRssiWeak = FileStore.getInstance().getInt(Constants.KEY_MIN_RSSI_WEAK, minRssiWeak);
		heartbeatIntervalMs = FileStore.getInstance().getInt(Constants.KEY_HEARTBEAT_INTERVAL, heartbeatIntervalMs);
		oneDayMs = FileStore.getInstance().getInt(Constants.KEY_ONE_DAY, oneDayMs);
		batchSize = FileStore.getInstance().getInt(Constants.KEY_BATCH_SIZE, batchSize);
	
		defaultMode = FileStore.getInstance().getInt(Constants.KEY_DEFAULT_MODE, defaultMode);
		maxAttempts = FileStore.getInstance().getInt(Constants.KEY_MAX_ATTEMPTS, maxAttempts);
	}
	
	/**
	 * Branches are tested top to bottom and the first case-insensitive match wins. A null key
	 * throws NullPointerException at the first equalsIgnoreCase call. Values are not
	 * range-checked, so zero or negative timeouts reach both the field and the store.
	 */
	public static void setInt(String key, int value) {
		if(key.equalsIgnoreCase(Constants.KEY_SCAN_TIMEOUT)) {
			scanTimeoutMs = value;
			// The field is set before persisting, and the store key is the constant rather than
			// the caller's spelling, so "SCAN" passed in any letter case lands under one stored
			// name.
			FileStore.getInstance().putInt(Constants.KEY_SCAN_TIMEOUT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_PING_INTERVAL)) {
			pingIntervalMs = value;
			FileStore.getInstance().putInt(Constants.KEY_PING_INTERVAL, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_SOCKET_TIMEOUT)) {
			// socketTimeoutMs is settable and persisted here even though its field is public and
			// has a compile-time default.
			socketTimeoutMs = value;
			FileStore.getInstance().putInt(Constants.KEY_SOCKET_TIMEOUT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_REQUEST_TIMEOUT)) {
			requestTimeoutMs = value;
			FileStore.getInstance().putInt(Constants.KEY_REQUEST_TIMEOUT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_HTTP_CONNECT_TIMEOUT)) {
			httpConnectTimeoutMs = value;
			FileStore.getInstance().putInt(Constants.KEY_HTTP_CONNECT_TIMEOUT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_HTTP_READ_TIMEOUT)) {
			httpReadTimeoutMs = value;
			FileStore.getInstance().putInt(Constants.KEY_HTTP_READ_TIMEOUT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_HTTP_TOTAL_TIMEOUT)) {
			httpTotalTimeoutMs = value;
			FileStore.getInstance().putInt(Constants.KEY_HTTP_TOTAL_TIMEOUT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_RETRY_DELAY)) {
			retryDelayMs = value;
			FileStore.getInstance().putInt(Constants.KEY_RETRY_DELAY, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_MAX_RETRY_DELAY)) {
			maxRetryDelayMs = value;
			FileStore.getInstance().putInt(Constants.KEY_MAX_RETRY_DELAY, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_AUTH_TIMEOUT)) {
			authTimeoutMs = value;
			FileStore.getInstance().putInt(Constants.KEY_AUTH_TIMEOUT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_DATA_REFRESH)) {
			dataRefreshMs = value;
			FileStore.getInstance().putInt(Constants.KEY_DATA_REFRESH, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_MIN_SIGNAL_COUNT)) {
			minSignalCount = value;
			FileStore.getInstance().putInt(Constants.KEY_MIN_SIGNAL_COUNT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_MIN_RSSI_STRONG)) {
			minRssiStrong = value;
			FileStore.getInstance().putInt(Constants.KEY_MIN_RSSI_STRONG, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_MIN_RSSI_WEAK)) {
			minRssiWeak = value;
			FileStore.getInstance().putInt(Constants.KEY_MIN_RSSI_WEAK, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_HEARTBEAT_INTERVAL)) {
			heartbeatIntervalMs = value;
			FileStore.getInstance().putInt(Constants.KEY_HEARTBEAT_INTERVAL, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_ONE_DAY)) {
			oneDayMs = value;
			FileStore.getInstance().putInt(Constants.KEY_ONE_DAY, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_BATCH_SIZE)) {
			batchSize = value;
			FileStore.getInstance().putInt(Constants.KEY_BATCH_SIZE, value);
		
		
		} else if(key.equalsIgnoreCase(Constants.KEY_DEFAULT_MODE)) {
			defaultMode = value;
			FileStore.getInstance().putInt(Constants.KEY_DEFAULT_MODE, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_MAX_ATTEMPTS)) {
			maxAttempts = value;
			FileStore.getInstance().putInt(Constants.KEY_MAX_ATTEMPTS, value);
		}
	}

	/**
	 * Works like setInt: first case-insensitive match wins, a null key throws
	 * NullPointerException, and an unmatched key is a silent no-op.
	 */
	public static void setBoolean(String key, boolean value) {
		if(key.equalsIgnoreCase(Constants.KEY_WIFI_AUTO_CONNECT)) {
			wifiAutoConnectEnabled = value;
			// Updating the field first means the new value takes effect in this process even
			// before FileStore persists it.
			FileStore.getInstance().putBoolean(Constants.KEY_WIFI_AUTO_CONNECT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_DEBUG)) {
			debugEnabled = value;
			FileStore.getInstance().putBoolean(Constants.KEY_DEBUG, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_CHECK)) {
			checkEnabled = value;
			FileStore.getInstance().putBoolean(Constants.KEY_CHECK, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_LOG)) {
			logEnabled = value;
			FileStore.getInstance().putBoolean(Constants.KEY_LOG, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_ENCRYPT)) {
			encryptEnabled = value;
			FileStore.getInstance().putBoolean(Constants.KEY_ENCRYPT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_TEST_MODE)) {
			testMode = value;
			FileStore.getInstance().putBoolean(Constants.KEY_TEST_MODE, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_AUTO_RECONNECT)) {
			autoReconnect = value;
			FileStore.getInstance().putBoolean(Constants.KEY_AUTO_RECONNECT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_UPGRADE)) {
			upgradeEnabled = value;
			FileStore.getInstance().putBoolean(Constants.KEY_UPGRADE, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_REPORT)) {
			reportEnabled = value;
			FileStore.getInstance().putBoolean(Constants.KEY_REPORT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_UPDATE)) {
			updateEnabled = value;
			FileStore.getInstance().putBoolean(Constants.KEY_UPDATE, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_CACHE)) {
			// this key is accepted but not stored
		} else if(key.equalsIgnoreCase(Constants.KEY_STAT)) {
			// Reached only when no earlier branch matched, including the cache branch, whose match
			// leaves cacheEnabled as it was.
			statEnabled = value;
			FileStore.getInstance().putBoolean(Constants.KEY_STAT, value);
		}
	}
}
