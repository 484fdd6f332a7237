/*
 * Holds the string keys and fixed values shared across the SDK, grouped by where they are read.
 * The groups cover the parameters an app passes in its calls, event fields, stored settings and
 * session records, access point data gathered from scans, the server's settings and messages, and
 * the SDK's file names. Several groups reuse the same text under different constant names, so what
 * must match is the key's text, not its constant.
 */
package com.lorleza.wlan.sdk.config;

/**
 * The keys and fixed values the SDK reads: the keys of the app's calls (SdkManager.login takes the
 * app's "Uid", "SSID", "BSSID", "TimeLimit", "ConnectPrivateAp" and "Security"), of the server's
 * messages, of stored settings and of the SDK's own files.
 */
public final class Constants {
	/**
	 * Private, so the class is never instantiated; it only holds constants.
	 */
	private Constants() {
	}

	// HTTP methods, as HttpHelper compares them
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	// user agents of the portal clients
	public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
	/**
	 * userAgent and USER_AGENT differ only in the case of their names but hold different texts:
	 * the first is a browser string, this one a short SDK name.
	 */
	public static final String userAgent = "WLANSDK";

	// partners' signing keys (placeholders, as the partner hands them out)
	public static final String SIGN_KEY = "YOUR_SIGN_KEY";
	public static final String TOKEN_KEY = "YOUR_TOKEN_KEY";

	// the SDK's files, kept as bytes (CryptoUtils.decrypt gives the name)
	public static final byte[] SESSION_FILE = "wlan_sessions".getBytes();
	public static final byte[] LOGIN_FILE = "wlan_login_result".getBytes();
	public static final byte[] LOGOUT_FILE = "wlan_logout_result".getBytes();
	public static final byte[] GENERIC_FILE = "wlan_generic_result".getBytes();
	public static final byte[] GENERIC_RETRY_FILE = "wlan_generic_retry".getBytes();
	public static final byte[] AP_ERROR_FILE = "wlan_ap_error".getBytes();
	/**
	 * A prefix, not a full name: DeviceInfo.hasAccount reports an account when any of the app's
	 * files starts with it.
	 */
	public static final String ACCOUNT_FILE_PREFIX = "wlan_account_";

	// action names of the generic report
	public static final String ACTION_REGISTER = "register";
	public static final String ACTION_LOGIN = "login";
	public static final String ACTION_LOGOUT = "logout";

	// the app's calls: register
	public static final String KEY_CONTEXT = "Context";
	public static final String KEY_PLAN_TYPE = "PlanType";
	public static final String KEY_APP_KEY = "AppKey";
	public static final String KEY_EVENT_LISTENER = "EventListener";
	public static final String KEY_INTERNAL_REGISTER = "InternalRegister";
	public static final String KEY_CHANNEL = "Channel";
	// login and logout
	public static final String KEY_TOKEN = "Uid";
	public static final String KEY_USER_ID = "UserId";
	public static final String KEY_USER_INFO = "UserInfo";
	public static final String KEY_USER_EXTRA = "UserExtra";
	public static final String KEY_TAG = "Tag";
	public static final String KEY_SSID = "SSID";
	public static final String KEY_BSSID = "BSSID";
	public static final String KEY_SECURITY_TYPE = "Security";
	public static final String KEY_PRIVATE_AP = "ConnectPrivateAp";
	public static final String KEY_FREE_AP = "ConnectFreeAp";
	/**
	 * Same text as KEY_TIME_LIMIT below, and KEY_TRAFFIC_QUOTA matches KEY_TRAFFIC_LIMIT, so the
	 * app's limits and a stored session's limits are read under one key name.
	 */
	public static final String KEY_TIME_QUOTA = "TimeLimit";
	public static final String KEY_TRAFFIC_QUOTA = "TrafficLimit";
	public static final String KEY_ATTACH_TIMEOUT = "AttachTimeout";
	// nearby access points
	public static final String KEY_SCAN_RESULTS = "ScanResults";
	public static final String KEY_ROAMING = "Roaming";
	public static final String KEY_DETAILED = "Detailed";
	public static final String KEY_LEVEL = "Level";
	public static final String KEY_FREQUENCY = "Frequency";
	/**
	 * Also starts the stored carrier code key, which DeviceInfo.saveCarrierCode builds from this
	 * text, a colon and the BSSID.
	 */
	public static final String KEY_CARRIER_CODE = "CarrierCode";
	public static final String KEY_HIDDEN = "Hidden";
	public static final String KEY_HOTSPOT_TYPE = "HotspotType";
	public static final String KEY_MERCHANT = "Merchant";
	// events to the listener
	public static final String KEY_CONNECT_STATE = "ConnectState";
	public static final String KEY_SSID_LIST = "SsidList";
	public static final String KEY_OFFLINE_REASON = "OfflineReason";

	// stored values
	public static final String KEY_UUID = "Uuid";
	public static final String KEY_PACKAGE_NAME = "PackageName";
	/**
	 * DeviceInfo.isFirstRun treats the device as new until this stored flag is true; a missing
	 * value counts as false.
	 */
	public static final String KEY_REGISTERED = "Registered";
	public static final String KEY_ENABLED = "Enabled";
	public static final String KEY_SESSION_TIME = "SessionTime";

	// one session in the session file
	public static final String KEY_TIME_LIMIT = "TimeLimit";
	public static final String KEY_TRAFFIC_LIMIT = "TrafficLimit";
	/**
	 * Also the time stamp DeviceInfo.reportConnection puts into each access point error report.
	 */
	public static final String KEY_START_TIME = "StartTime";
	public static final String KEY_TRAFFIC_BASELINE = "TrafficBaseline";
	public static final String KEY_PAUSED = "Paused";
	public static final String KEY_PAUSE_TIME = "PauseTime";
	public static final String KEY_CARRIER_NAME = "CarrierName";
	public static final String KEY_PAUSE_TIMEOUT = "PauseTimeout";
	public static final String KEY_RECONNECT_INTERVAL = "ReconnectInterval";

	// what is gathered about an access point
	public static final String KEY_COUNT = "Count";
	public static final String scoreKey = "Score";
	public static final String KEY_CONNECTED = "Connected";
	public static final String KEY_CONNECT_TIMES = "ConnectTimes";
	public static final String KEY_DISCONNECT_TIMES = "DisconnectTimes";

	// settings the server sends under its config (SdkConfig.setBoolean and setInt)
	public static final String KEY_WIFI_AUTO_CONNECT = "WifiAutoConnect";
	public static final String KEY_AUTO_LOGIN = "AutoLogin";
	public static final String KEY_DEBUG = "Debug";
	public static final String KEY_CHECK = "Check";
	public static final String KEY_GPS = "Gps";
	public static final String KEY_AUTO_RECONNECT = "AutoReconnect";
	public static final String KEY_UPGRADE = "Upgrade";
	public static final String KEY_ENCRYPT = "Encrypt";
	public static final String KEY_REPORT = "Report";
	public static final String KEY_UPDATE = "Update";
	public static final String KEY_STAT = "Stat";
	public static final String KEY_LOG = "Log";
	public static final String KEY_TEST_MODE = "TestMode";
	public static final String KEY_CACHE = "Cache";
	public static final String KEY_SCAN_TIMEOUT = "ScanTimeout";
	public static final String KEY_PING_INTERVAL = "PingInterval";
	public static final String KEY_SOCKET_TIMEOUT = "SocketTimeout";
	public static final String KEY_REQUEST_TIMEOUT = "RequestTimeout";
	public static final String KEY_HTTP_CONNECT_TIMEOUT = "HttpConnectTimeout";
	public static final String KEY_HTTP_READ_TIMEOUT = "HttpReadTimeout";
	public static final String KEY_HTTP_TOTAL_TIMEOUT = "HttpTotalTimeout";
	public static final String KEY_RETRY_DELAY = "RetryDelay";
	public static final String KEY_MAX_RETRY_DELAY = "MaxRetryDelay";
	public static final String KEY_AUTH_TIMEOUT = "AuthTimeout";
	public static final String KEY_DATA_REFRESH = "DataRefresh";
	public static final String KEY_MIN_SIGNAL_COUNT = "MinSignalCount";
	public static final String KEY_MIN_RSSI_STRONG = "MinRssiStrong";
	public static final String KEY_MIN_RSSI_WEAK = "MinRssiWeak";
	public static final String KEY_HEARTBEAT_INTERVAL = "HeartbeatInterval";
	public static final String KEY_ONE_DAY = "OneDay";
	public static final String KEY_BATCH_SIZE = "BatchSize";
	public static final String KEY_DEFAULT_MODE = "DefaultMode";
	public static final String KEY_MAX_ATTEMPTS = "MaxAttempts";

	// the server's messages
	public static final String returnCodeKey = "ReturnCode";
	public static final String userNameKey = "UserName";
	public static final String serverHostKey = "ServerHost";
	public static final String configKey = "Config";
	public static final String boolSettingsKey = "Bool";
	public static final String intSettingsKey = "Int";
	public static final String deviceDataKey = "DeviceData";
	public static final String settingsKey = "Settings";
	public static final String credentialKey = "Credential";
	public static final String qadDataKey = "QadData";
	public static final String actionKey = "Action";
	public static final String appKeyKey = "AppKey";
	public static final String packageNameKey = "PackageName";
	public static final String locationKey = "Location";
	public static final String ssidKey = "SSID";
	public static final String wifiEnabledKey = "WifiEnabled";
	public static final String locationEnabledKey = "LocationEnabled";
	public static final String encryptedListKey = "List";
	public static final String counterKey = "DataCounter";
	public static final String tokenKey = "DataToken";
	public static final String failureCountKey = "FailureCount";
	public static final String pingPath = "generate_204";
	public static final String wifiRequestPath = "wifi_request";
}
