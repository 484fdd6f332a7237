/*
 * Tracks the device's Wi-Fi for the SDK through one shared instance built on the application
 * context. A broadcast receiver and two periodic tasks feed scan and connection changes into its
 * package-visible fields, which the scan helpers turn into ranked candidate lists and per-BSSID
 * access point data. Callers read the connection live through refreshState, which every status
 * check runs first. They join or leave networks through join and disconnect, which set targetSsid
 * and staleNetworks for the checks and the monitor to read. Until a context is attached,
 * wifiManager stays null and most queries answer false, zero or empty.
 */
package com.lorleza.wlan.sdk.connection;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lorleza.wlan.sdk.api.ConnectState;
import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.offline.OfflineSessionManager;
import com.lorleza.wlan.sdk.portal.PortalLoginManager;
import com.lorleza.wlan.sdk.portal.PortalType;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.request.RequestBuilder;
import com.lorleza.wlan.sdk.server.ServerClient;
import com.lorleza.wlan.sdk.storage.FileStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The device's Wi-Fi as the SDK sees it: what the scans found (ScanResultTask), the network being
 * joined and the one the device is on (WifiStateReceiver's tasks, WifiMonitorTask,
 * SessionCheckTask), and what the server told about access points. It joins networks through
 * WifiManager.
 *
 * Sessions are kept by SSID (SdkManager.startSession), so the session key that
 * OfflineSessionManager calls bssid is the SSID of the network, and the carrier name it keeps
 * is the BSSID.
 */
public final class DeviceInfo {
	/**
	 * Built on first use by getInstance; the second check inside the lock keeps two racing callers
	 * from building two instances.
	 */
	private static DeviceInfo instance = null;

	/**
	 * Null until a context is attached; most methods check it before use.
	 */
	WifiManager wifiManager = null;
	private Context context = null;
	private WifiStateReceiver receiver = null;

	// what the last scan found (ScanResultTask)
	List scanResults = null;
	ArrayList carrierResults = null;
	ArrayList encryptedResults = null;
	ArrayList bestApList = null;
	ArrayList commerceApList = null;
	String bestSsid = null;
	String bestBssid = null;
	String lastBestSsid = null;
	String lastBestBssid = null;
	ConnectState connectState = ConnectState.Initialize;
	int commerceCooldown = 0;
	// set by the server's device data (applySettings)
	boolean scanEnabled = true;
	boolean eventsEnabled = true;
	boolean removeFailedNetworks = true;
	String preferredSsid = null;
	// the networks joined
	String carrierSsid = null;
	String commerceSsid = null;
	String targetSsid = null;
	String failedSsid = null;
	String lastBssid = "";
	private String lastSsid = null;
	/**
	 * Set by join and cleared by cancelPendingConnect and stopScan; it marks that the SDK is
	 * waiting for a network.
	 */
	boolean monitoring = false;
	/**
	 * connected means on the target network (on any network when targetSsid is null), while
	 * ipAssigned means on any Wi-Fi with an address; refreshState rewrites both.
	 */
	boolean connected = false;
	boolean ipAssigned = false;
	// what is gathered about access points, by BSSID
	HashMap pendingApData = new HashMap();
	/**
	 * BSSID to normalized SSID, filled by processScanResult and read by getSsidForBssid.
	 */
	HashMap bssidToSsid = new HashMap();
	/** Networks the SDK joined and left, BSSID to SSID; WifiMonitorTask removes them. */
	HashMap staleNetworks = new HashMap();
	/**
	 * BSSID to the server's JSON for that access point, filled by saveApData and read by
	 * collectAccessPoints and filterScanResults.
	 */
	private HashMap apData = new HashMap();
	int sessionChecks = 0;
	int scanMultiplier = 1;
	boolean rssiWeakPending = false;
	private ResultCode failureCode = ResultCode.ConnectPrivateApFailed;

	private DeviceInfo() {
		// SdkManager's context may still be null here; initWifiManager can attach one later.
		attachContext(SdkManager.getContext());
	}

	public static DeviceInfo getInstance() {
		if (instance == null) {
			synchronized (DeviceInfo.class) {
				if (instance == null) {
					instance = new DeviceInfo();
				}
			}
		}
		return instance;
	}

	final void attachContext(Context context) {
		if (context != null) {
			// Keeps the application context so the long-lived singleton holds no Activity, and
			// takes the WifiManager from it. A null context changes nothing.
			this.context = context.getApplicationContext();
			this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		}
	}

	static void initWifiManager(DeviceInfo deviceInfo, Context context) {
		deviceInfo.attachContext(context);
	}

	/** Listens to Wi-Fi broadcasts and starts the monitor and session checks, once. */
	public final void startMonitoring() {
		// The receiver doubles as the started flag, so a second call does nothing. With no context
		// yet, nothing is registered and a later call can still start monitoring.
		if (this.receiver != null || this.context == null) {
			return;
		}
		this.receiver = new WifiStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		this.context.registerReceiver(this.receiver, filter);
		// The monitor first runs after dataRefreshMs and the session check after
		// httpTotalTimeoutMs, both on SdkManager's handler.
		SdkManager.getHandler().postDelayed(new WifiMonitorTask(this), SdkConfig.dataRefreshMs);
		SdkManager.getHandler().postDelayed(new SessionCheckTask(this), SdkConfig.httpTotalTimeoutMs);
		if (this.wifiManager != null) {
			// Asks for a scan now, so a SCAN_RESULTS_AVAILABLE broadcast reaches the receiver
			// without waiting for the system's own scan.
			this.wifiManager.startScan();
		}
	}

	// ---- the scan (ScanResultTask and its comparators)

	public static int getSecurityType(String capabilities) {
		// Returns 0 for open or unknown, 1 for WEP, 2 for PSK or SAE and 3 for EAP. The tests run
		// in that order, so "[WPA2-PSK-CCMP][ESS]" gives 2, and "[WPA2-PSK][WPA2-EAP]" also gives
		// 2 because PSK is seen first.
		if (capabilities == null) {
			return 0;
		}
		if (capabilities.contains("WEP")) {
			return 1;
		}
		if (capabilities.contains("PSK") || capabilities.contains("SAE")) {
			return 2;
		}
		return capabilities.contains("EAP") ? 3 : 0;
	}

	static String stripQuotes(String ssid) {
		if (ssid == null) {
			return "";
		}
		// Android wraps UTF-8 SSIDs in double quotes, so a quoted "Cafe" becomes Cafe. A lone
		// quote character stays as it is, since the length must exceed 1.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	static String normalizeSsid(String ssid) {
		// Quotes are stripped before trimming, so a scanned SSID of " Cafe " becomes Cafe; the
		// scan maps key SSIDs in this form.
		return stripQuotes(ssid).trim();
	}

	static void processScanResult(DeviceInfo deviceInfo, ScanResult scanResult) {
		deviceInfo.bssidToSsid.put(scanResult.BSSID, normalizeSsid(scanResult.SSID));
	}

	/**
	 * The strongest access point of each SSID; on equal signal the one on the less crowded
	 * channel. Commerce access points (type 2) count only when the server told about them.
	 */
	static HashMap collectAccessPoints(ArrayList results, HashMap frequencyCounts, String joinedSsid, int type) {
		HashMap best = new HashMap();
		for (Object item : results) {
			ScanResult result = (ScanResult) item;
			// Commerce candidates (type 2) need server data for their BSSID, so saveApData must
			// have filled apData before this runs or none survive.
			if (type == 2 && !getInstance().apData.containsKey(result.BSSID)) {
				continue;
			}
			String ssid = normalizeSsid(result.SSID);
			ScanResult kept = (ScanResult) best.get(ssid);
			// A stronger signal wins. On equal level, the one whose frequency has fewer sightings
			// in frequencyCounts wins: two -60 results on 2412 (count 5) and 2437 (count 2) keep
			// the 2437 one.
			if (kept == null || result.level > kept.level || (result.level == kept.level
					&& crowd(frequencyCounts, result) < crowd(frequencyCounts, kept))) {
				best.put(ssid, result);
			}
		}
		return best;
	}

	private static int crowd(HashMap frequencyCounts, ScanResult result) {
		Object count = frequencyCounts.get(Integer.valueOf(result.frequency));
		// A frequency missing from the counts counts as 0, the least crowded.
		return count == null ? 0 : ((Integer) count).intValue();
	}

	/** Counts each sighting into the access point data sent to the server (sendApData). */
	static void recordResults(ArrayList results, String joinedSsid) {
		HashMap data = getInstance().pendingApData;
		for (Object item : results) {
			ScanResult result = (ScanResult) item;
			// A failure on one result skips it and the loop goes on.
			try {
				JSONObject ap = (JSONObject) data.get(result.BSSID);
				// The entry is made once per BSSID. Later scans overwrite level and frequency with
				// the newest values and raise Count, so three sightings leave Count at 3.
				if (ap == null) {
					ap = new JSONObject();
					ap.put(Constants.KEY_SSID, normalizeSsid(result.SSID));
					ap.put(Constants.KEY_BSSID, result.BSSID);
					data.put(result.BSSID, ap);
				}
				ap.put(Constants.KEY_LEVEL, result.level);
				ap.put(Constants.KEY_FREQUENCY, result.frequency);
				ap.put(Constants.KEY_COUNT, ap.optInt(Constants.KEY_COUNT) + 1);
				// Connected is false for every result when joinedSsid is null.
				ap.put(Constants.KEY_CONNECTED, normalizeSsid(result.SSID).equals(joinedSsid));
			} catch (Throwable ignored) {
			}
		}
	}

	/** The gathered data of the access points of one SSID, by BSSID. */
	final HashMap findApsBySsid(String ssid) {
		HashMap found = new HashMap();
		for (Object item : this.pendingApData.entrySet()) {
			Map.Entry entry = (Map.Entry) item;
			// Compares against the normalized SSID that recordResults stored, so ssid must be
			// normalized too.
			if (((JSONObject) entry.getValue()).optString(Constants.KEY_SSID).equals(ssid)) {
				found.put(entry.getKey(), entry.getValue());
			}
		}
		return found;
	}

	/** A known portal network, as the server's portal table lists them. */
	final boolean isKnownAp(String ssid, String bssid) {
		// Only the SSID is normalized; the BSSID goes to PortalLoginManager as given.
		return PortalLoginManager.getPortalType(normalizeSsid(ssid), bssid) != PortalType.NoPortal;
	}

	public final boolean hasAccessInfo(String ssid, String bssid) {
		return isKnownAp(ssid, bssid);
	}

	final int getPriority(String ssid) {
		JSONObject entry = PortalLoginManager.getPortalEntry(ssid);
		// 0 when the SSID has no portal entry or the entry has no Priority.
		return entry == null ? 0 : entry.optInt("Priority");
	}

	/** The candidates of the last scan, best first; null past the end. */
	public final String getSsidAt(int index) {
		ArrayList list = this.bestApList;
		// Entries of bestApList are SSID-to-ScanResult pairs; index must not be negative.
		return list == null || index >= list.size() ? null : (String) ((Map.Entry) list.get(index)).getKey();
	}

	public final String getBssidAt(int index) {
		ArrayList list = this.bestApList;
		return list == null || index >= list.size() ? null : ((ScanResult) ((Map.Entry) list.get(index)).getValue()).BSSID;
	}

	public final String getSsidForBssid(String bssid) {
		return (String) this.bssidToSsid.get(bssid);
	}

	/** The strongest access point of ssid in the last scan. */
	public final String getBssidForSsid(String ssid) {
		String bssid = null;
		int level = Integer.MIN_VALUE;
		// Reads the system's current scan results rather than bestApList, so any SSID seen counts,
		// not only the ranked candidates. Returns null when nothing matches.
		List results = this.wifiManager == null ? null : this.wifiManager.getScanResults();
		for (Object item : results == null ? new ArrayList() : results) {
			ScanResult result = (ScanResult) item;
			if (normalizeSsid(result.SSID).equals(ssid) && result.level > level) {
				bssid = result.BSSID;
				level = result.level;
			}
		}
		return bssid;
	}

	/** How many candidates a login without an SSID may try. */
	public final int getRetryLimit() {
		// 0 before the first ranked scan and after clearLocalState.
		return this.bestApList == null ? 0 : this.bestApList.size();
	}

	public final String getFallbackSsid() {
		// Falls back to the current SSID, which is "" when not on Wi-Fi.
		return this.lastBestSsid != null ? this.lastBestSsid : getSsid();
	}

	// ---- what the server told (negotiate's device data, queryApData)

	/** The server's device data: {"ScanEnabled", "EventsEnabled", "RemoveFailedNetworks", "PreferredSsid"}. */
	public final void applySettings(String deviceData) {
		// A null parse result leaves every setting as it was. Each optX call uses the current
		// value as its default, so only keys that are present change anything.
		JSONObject settings = HttpUtils.parseJson(deviceData);
		if (settings != null) {
			this.scanEnabled = settings.optBoolean("ScanEnabled", this.scanEnabled);
			this.eventsEnabled = settings.optBoolean("EventsEnabled", this.eventsEnabled);
			this.removeFailedNetworks = settings.optBoolean("RemoveFailedNetworks", this.removeFailedNetworks);
			this.preferredSsid = settings.optString("PreferredSsid", this.preferredSsid);
		}
	}

	/** Keeps what the server knows of access points, by their BSSID. */
	public final void saveApData(ArrayList list) {
		for (Object item : list) {
			JSONObject ap = (JSONObject) item;
			// Keyed by the BSSID field ("" when missing); a later entry for the same BSSID
			// replaces the earlier one.
			this.apData.put(ap.optString(Constants.KEY_BSSID), ap);
		}
	}

	/**
	 * Asks the server about the candidates (BSSID to their scan data) and keeps those it knows,
	 * with what it said: carrier code, hidden flag, hotspot type, merchant.
	 */
	public final HashMap filterScanResults(HashMap candidates) {
		// The lookup below reads apData right after this call, so only access points stored by
		// then count as known.
		ServerClient.getInstance().queryApData(new ArrayList(candidates.values()));
		HashMap filtered = new HashMap();
		for (Object item : candidates.entrySet()) {
			Map.Entry entry = (Map.Entry) item;
			JSONObject known = (JSONObject) this.apData.get(entry.getKey());
			if (known != null) {
				try {
					JSONObject hotspot = (JSONObject) entry.getValue();
					for (Iterator keys = known.keys(); keys.hasNext(); ) {
						String key = (String) keys.next();
						if (!hotspot.has(key)) {
							// Only keys the candidate lacks are copied, so scan values win over
							// the server's, and the candidate's JSONObject is changed in place. A
							// failed copy drops that candidate.
							hotspot.put(key, known.get(key));
						}
					}
					filtered.put(entry.getKey(), hotspot);
				} catch (Throwable ignored) {
				}
			}
		}
		return filtered;
	}

	/** A network the SDK left after a failed login is kept out of the nearby list. */
	public final boolean isFiltered(String bssid) {
		// disconnect adds the network it leaves, keyed by BSSID.
		return this.staleNetworks.containsKey(bssid);
	}

	public final void saveCarrierCode(String bssid, int carrierCode) {
		// Stored under a key like "CarrierCode:aa:bb:cc:dd:ee:ff", one value per BSSID.
		FileStore.putInt(Constants.KEY_CARRIER_CODE + ":" + bssid, carrierCode);
	}

	public final boolean hasAccount() {
		if (this.context != null) {
			// False with no context; otherwise true as soon as any of the app's files starts with
			// the account prefix.
			for (String name : this.context.fileList()) {
				if (name.startsWith(Constants.ACCOUNT_FILE_PREFIX)) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean hasAccountPortal() {
		return hasAccount();
	}

	public final boolean isFirstRun() {
		// True until the Registered flag is stored as true; a missing flag counts as not
		// registered.
		return !FileStore.getBoolean(Constants.KEY_REGISTERED, false);
	}

	// ---- the network the device is on

	/** Reads the connection: connected means on the network being joined (any, when none is). */
	public final void refreshState() {
		if (this.wifiManager == null) {
			this.connected = false;
			this.ipAssigned = false;
			return;
		}
		WifiInfo info = this.wifiManager.getConnectionInfo();
		String ssid = info == null ? "" : stripQuotes(info.getSSID());
		// ipAssigned needs a completed supplicant handshake, a non-zero address and a readable
		// SSID; "<unknown ssid>" is the text Android gives when it cannot report the name.
		this.ipAssigned = info != null && info.getSupplicantState() == SupplicantState.COMPLETED && info.getIpAddress() != 0
				&& ssid.length() > 0 && !ssid.equals("<unknown ssid>");
		// connected also needs the SSID to match targetSsid ignoring case. With target Cafe, a
		// device on cafe counts and one on Lobby does not; with no target, any Wi-Fi counts.
		this.connected = this.ipAssigned && (this.targetSsid == null || ssid.equalsIgnoreCase(this.targetSsid));
	}

	public final void refresh() {
		refreshState();
	}

	public final boolean isConnected() {
		// Each check reads WifiManager again, so the result is never older than the call.
		refreshState();
		return this.connected;
	}

	public final boolean isWifiConnected() {
		refreshState();
		return this.ipAssigned;
	}

	public final boolean isWifiEnabled() {
		return this.wifiManager != null && this.wifiManager.isWifiEnabled();
	}

	public final String getSsid() {
		// An empty string, not null, when off Wi-Fi.
		return isWifiConnected() ? stripQuotes(this.wifiManager.getConnectionInfo().getSSID()) : "";
	}

	public final String getBssid() {
		return isWifiConnected() ? this.wifiManager.getConnectionInfo().getBSSID() : "";
	}

	public final String getLastSsid() {
		return this.lastSsid;
	}

	public final String getCurrentSsid() {
		return getSsid();
	}

	public final String getWlanAcSsid() {
		return getSsid();
	}

	public final String getWlanApMac() {
		return getBssid();
	}

	public final int getNetworkState() {
		return this.wifiManager == null ? WifiManager.WIFI_STATE_UNKNOWN : this.wifiManager.getWifiState();
	}

	public final String getMacAddress() {
		return this.wifiManager == null ? "" : this.wifiManager.getConnectionInfo().getMacAddress();
	}

	public final String getIpAddress() {
		int ip = this.wifiManager == null ? 0 : this.wifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	public final String getDeviceId() {
		return this.context == null ? "" : Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** On a network of the server's portal table. */
	public final boolean isCarrierNetwork() {
		return isWifiConnected() && isKnownAp(getSsid(), getBssid());
	}

	/** On the private (commerce) network the SDK joined. */
	final boolean isCommerceNetwork() {
		// commerceSsid is set by connectPrivateAp and cleared by handleNonCommerceNetwork.
		return isWifiConnected() && getSsid().equals(this.commerceSsid);
	}

	/** On a network that has a session. */
	final boolean isLoggedIn() {
		return isWifiConnected() && OfflineSessionManager.getInstance().hasSession(getSsid());
	}

	public final boolean isReady() {
		return isConnected();
	}

	/** On an open network that needs no portal. */
	public final boolean isFreeApReady() {
		return isWifiConnected() && PortalLoginManager.getPortalType(getSsid(), getBssid()) == PortalType.NoPortal;
	}

	public final ResultCode getFailureCode() {
		return this.failureCode;
	}

	public final boolean isBusy() {
		return SdkManager.getInstance().isLoggingIn();
	}

	/** A report can go out while any network is up. */
	public final boolean canSendPlain() {
		ConnectivityManager manager = this.context == null ? null : (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		// Any active network counts, mobile data included, not only Wi-Fi.
		return network != null && network.isConnected();
	}

	/** ... and the SDK's own reports only while no login is running. */
	public final boolean canSendSecure() {
		return canSendPlain() && !isBusy();
	}

	public final boolean canOffline() {
		return isWifiConnected();
	}

	/** A network with a session is in range while the device is off it. */
	final boolean hasNetwork() {
		return getNextSsid() != null;
	}

	final String getNextSsid() {
		ArrayList list = this.bestApList;
		// Walks bestApList best first and returns the first SSID that has a session, or null;
		// hasNetwork is true whenever this finds one.
		for (int i = 0; list != null && i < list.size(); i++) {
			String ssid = (String) ((Map.Entry) list.get(i)).getKey();
			if (OfflineSessionManager.getInstance().hasSession(ssid)) {
				return ssid;
			}
		}
		return null;
	}

	public final boolean matchesNetwork(String ssid, String bssid) {
		// The SSID must match exactly and the BSSID ignoring case.
		return isWifiConnected() && getSsid().equals(ssid) && getBssid().equalsIgnoreCase(bssid);
	}

	// ---- joining and leaving

	/** Joins ssid (the device's saved network of that name, else a new open one). */
	private boolean join(String ssid, String bssid) {
		// Returns false at once without a manager or an SSID, and targetSsid is then left as it
		// was.
		if (this.wifiManager == null || HttpUtils.isEmpty(ssid)) {
			return false;
		}
		if (!this.wifiManager.isWifiEnabled()) {
			// Turns Wi-Fi on when it is off, so that the join below can proceed.
			this.wifiManager.setWifiEnabled(true);
		}
		// Set before the attempt and kept even if it fails, so refreshState counts connected only
		// on this SSID until cancelPendingConnect clears it.
		this.targetSsid = ssid;
		this.lastSsid = ssid;
		this.monitoring = true;
		// A saved network of that name is reused whatever its BSSID, keeping its security
		// settings; only an unknown SSID gets a new open configuration.
		int networkId = savedNetworkId(ssid, null);
		if (networkId < 0) {
			WifiConfiguration config = new WifiConfiguration();
			// WifiConfiguration wants the SSID in double quotes; the BSSID is pinned only when one
			// is given.
			config.SSID = "\"" + ssid + "\"";
			if (HttpUtils.isNotEmpty(bssid)) {
				config.BSSID = bssid;
			}
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			networkId = this.wifiManager.addNetwork(config);
		}
		// addNetwork returns -1 on failure; passing true to enableNetwork disables the other saved
		// networks so the device goes to this one.
		return networkId >= 0 && this.wifiManager.enableNetwork(networkId, true);
	}

	private int savedNetworkId(String ssid, String bssid) {
		// Reads wifiManager without a null check, so it must be set. A null bssid matches any
		// saved BSSID; otherwise the two must be equal ignoring case. Returns the first match or
		// -1.
		List configs = this.wifiManager.getConfiguredNetworks();
		for (Object item : configs == null ? new ArrayList() : configs) {
			WifiConfiguration config = (WifiConfiguration) item;
			if (stripQuotes(config.SSID).equals(ssid) && (bssid == null || bssid.equalsIgnoreCase(config.BSSID))) {
				return config.networkId;
			}
		}
		return -1;
	}

	/** Joins the candidate SdkManager is trying. */
	public final void retryAttach(int attempt) {
		SdkManager manager = SdkManager.getInstance();
		// carrierSsid changes only when the join is started.
		if (join(manager.getCurrentSsid(), manager.getCurrentBssid())) {
			this.carrierSsid = manager.getCurrentSsid();
		}
	}

	final void connectNetwork(String ssid) {
		join(ssid, null);
	}

	public final void reconnectTo(String ssid, String bssid) {
		join(ssid, bssid);
	}

	/** A private network needs its password saved on the device; then the join goes to it. */
	public final void fetchPassword(String ssid) {
		// Only marks the failure code, when the device has no saved network of that name; nothing
		// is joined here.
		if (savedNetworkId(ssid, null) < 0) {
			this.failureCode = ResultCode.ConnectPrivateApFailed;
		}
	}

	/** Joins a private network the device has saved, and waits for it up to maxAttempts seconds. */
	public final boolean connectPrivateAp(String ssid, String bssid, int securityType) {
		// Reset first, so every false return leaves ConnectPrivateApFailed as the failure code.
		this.failureCode = ResultCode.ConnectPrivateApFailed;
		// Requires a saved network, which holds the password; otherwise join would add an open
		// one.
		if (this.wifiManager == null || savedNetworkId(ssid, null) < 0) {
			return false;
		}
		// Set before joining, so isCommerceNetwork holds once the device lands on it.
		this.commerceSsid = ssid;
		if (!join(ssid, bssid)) {
			return false;
		}
		// Polls once a second, so with maxAttempts 10 the calling thread waits up to about 10
		// seconds; the final check catches a connection made during the last sleep.
		for (int tries = 0; tries < SdkConfig.maxAttempts && !isConnected(); tries++) {
			HttpUtils.sleep(1000L);
		}
		return isConnected();
	}

	public final void disconnect() {
		if (this.wifiManager != null) {
			if (isWifiConnected()) {
				// Recorded before leaving, while getBssid can still read it, so that isFiltered
				// hides the network.
				this.staleNetworks.put(getBssid(), getSsid());
			}
			this.wifiManager.disconnect();
		}
		// Cleared at once, without waiting for the disconnect broadcast.
		this.connected = false;
		this.ipAssigned = false;
	}

	final void removeNetwork(String ssid, String bssid) {
		// Removes every saved configuration matching ssid and bssid (all of that SSID when bssid
		// is null). It stops when a removal fails, so the same id is not tried forever.
		for (int networkId; this.wifiManager != null && (networkId = savedNetworkId(ssid, bssid)) >= 0; ) {
			if (!this.wifiManager.removeNetwork(networkId)) {
				break;
			}
		}
	}

	/** A new login: the network the supplicant refused before may be tried again. */
	public final void resetAttempts() {
		this.failedSsid = null;
	}

	static void cancelPendingConnect(DeviceInfo deviceInfo) {
		deviceInfo.monitoring = false;
		// With targetSsid null, refreshState counts any Wi-Fi as connected again.
		deviceInfo.targetSsid = null;
	}

	/** The SDK no longer waits for a network. */
	public final void stopScan() {
		this.monitoring = false;
	}

	public final void clearPending() {
		cancelPendingConnect(this);
	}

	public final void clearLocalState() {
		clearPending();
		this.bestApList = null;
		this.commerceApList = null;
	}

	public final void prepareOffline() {
		cancelPendingConnect(this);
	}

	static void resetState(DeviceInfo deviceInfo) {
		cancelPendingConnect(deviceInfo);
		deviceInfo.connected = false;
	}

	/** Leaves the network after its session broke. */
	public final void resetState() {
		// disconnect runs first, while the network can still be read and recorded as stale.
		disconnect();
		resetState(this);
	}

	public final void onSessionInterrupted() {
		disconnect();
	}

	static void handleWifiDisabled(DeviceInfo deviceInfo) {
		deviceInfo.connected = false;
		deviceInfo.ipAssigned = false;
		// Pauses every session, not only the current network's.
		OfflineSessionManager.getInstance().pauseAllSessions();
	}

	static void handleNonCommerceNetwork(DeviceInfo deviceInfo) {
		// Off the commerce network, so commerceSsid and the weak-signal flag are dropped.
		deviceInfo.commerceSsid = null;
		deviceInfo.rssiWeakPending = false;
	}

	/** Logs in again on the carrier network the device is on (WifiMonitorTask). */
	final void startLogin() {
		final JSONObject param = new JSONObject();
		try {
			// The app's token is read from the SDK's extras under "Uid" ("" when missing), and
			// SSID and BSSID are taken now, on the calling thread.
			param.put(Constants.KEY_TOKEN, SdkManager.getInstance().getExtras().optString(Constants.KEY_TOKEN));
			param.put(Constants.KEY_SSID, getSsid());
			param.put(Constants.KEY_BSSID, getBssid());
		} catch (Throwable ignored) {
		}
		// login runs on a new thread, off the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SdkManager.getInstance().login(param);
			}
		}).start();
	}

	/** A network that did not reach the server: an access point error report. */
	final void reportConnection(String ssid, String bssid) {
		try {
			JSONObject report = new JSONObject();
			report.put(Constants.KEY_SSID, ssid);
			report.put(Constants.KEY_BSSID, bssid);
			// Each report carries the time it was made; any failure drops it without notice.
			report.put(Constants.KEY_START_TIME, System.currentTimeMillis());
			FileStore.writeFile(CryptoUtils.decrypt(Constants.AP_ERROR_FILE),
					RequestBuilder.buildGenericResult(report, Constants.ACTION_LOGIN).getBytes(), true);
		} catch (Throwable ignored) {
		}
	}
}
