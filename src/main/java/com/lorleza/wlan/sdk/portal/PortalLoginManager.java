/*
 * Decides which portal handler serves a network and drives login, logout and status checks through
 * it. getInstance builds the singleton and loads the portal table, and the static lookups read
 * that table, which reloadConfig replaces whole. login reads the account or token, calls the
 * handler, and on Success stores the handler's logout data under a hashed per-network setting that
 * getPortalParams parses back. All probing goes through one private probe that runs a GET and
 * fills a PortalResponse.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.connection.SdkManager;
import com.lorleza.wlan.sdk.report.HttpHelper;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Portal logins. The server's portal table (its settings, see reloadConfig) tells for each SSID
 * the carrier code, the portal type, a priority, the user agent and the session timings; the
 * carrier code picks the handler (see handlerFor). The accounts the server hands out are kept one
 * file per carrier code, and what a handler needs for a later logout one setting per network.
 * The handlers extend this class for its probe and HTTP helpers.
 */
public class PortalLoginManager extends HttpHelper {
	/**
	 * Assigned only inside getInstance's synchronized block.
	 */
	private static PortalLoginManager instance = null;
	/** The probe: tried on each host in turn; a device that is through gets 204 back. */
	public static String probeUrl = "http://%s/generate_204";
	/**
	 * Order matters: the second host is tried only after an IOException other than a timeout on
	 * the first.
	 */
	public static String[] probeHosts = {"www.google.cn", "connectivitycheck.gstatic.com"};
	/** The portal table: SSID to its entry. */
	private static JSONObject portals = new JSONObject();

	protected PortalLoginManager() {
	}

	public static PortalLoginManager getInstance() {
		if (instance == null) {
			// The second null check stops two threads that both passed the first one from each
			// creating an instance.
			synchronized (PortalLoginManager.class) {
				if (instance == null) {
					instance = new PortalLoginManager();
					instance.reloadConfig();
				}
			}
		}
		return instance;
	}

	/** Reads the portal table the server sent (a JSON array of entries keyed "SSID"). */
	public final void reloadConfig() {
		JSONObject table = new JSONObject();
		try {
			String settings = FileStore.getString(Constants.settingsKey);
			// With no stored settings the table is parsed from an empty array and ends up empty.
			JSONArray entries = new JSONArray(settings == null ? "[]" : settings);
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				// A later entry with the same SSID replaces an earlier one. An entry without
				// "SSID" throws and ends the loop, but the entries read so far are still kept: [A,
				// no-SSID, B] gives a table with A only.
				table.put(entry.getString(Constants.KEY_SSID), entry);
			}
		} catch (Throwable ignored) {
		}
		portals = table;
	}

	/** The portal table's entry for ssid, or null. */
	public static JSONObject getPortalEntry(String ssid) {
		// A null ssid gives null without a lookup; an entry that is not an object also gives null.
		return ssid == null ? null : portals.optJSONObject(ssid);
	}

	public static PortalType getPortalType(String ssid, String bssid) {
		JSONObject entry = getPortalEntry(ssid);
		try {
			// valueOf needs the exact enum name, case included; a missing or unknown Type falls to
			// NoPortal through the catch.
			return entry == null ? PortalType.NoPortal : PortalType.valueOf(entry.getString("Type"));
		} catch (Throwable t) {
			return PortalType.NoPortal;
		}
	}

	/** The code the server gave this BSSID, else the table's code for the SSID, else 0. */
	public static int getCarrierCode(String ssid, String bssid) {
		// The stored setting "<KEY_CARRIER_CODE>:<bssid>" overrides the table, and -1 marks none
		// because any code of 0 or more is accepted. A stored 3 gives 3; with nothing stored and a
		// table entry whose Carrier is 25, it gives 25; with no entry, 0.
		int code = bssid == null ? -1 : FileStore.getInt(Constants.KEY_CARRIER_CODE + ":" + bssid, -1);
		if (code >= 0) {
			return code;
		}
		JSONObject entry = getPortalEntry(ssid);
		// optInt gives 0 when the entry has no Carrier, the same as having no entry.
		return entry == null ? 0 : entry.optInt("Carrier");
	}

	/** A carrier code's low 16 bits are the carrier. */
	public static int toUnsignedShort(int code) {
		// For example, 0x00010019 gives 0x19, which is 25, so handlerFor picks PortalLoginClient.
		return code & 0xFFFF;
	}

	/** The handler of a carrier code, as the server's portal table numbers them. */
	static LoginHandler handlerFor(int carrierCode) {
		// Only the low 16 bits pick the fixed handlers; any other value, 0 included, goes to
		// CarrierPortalAuth with the full code, high bits and all.
		switch (toUnsignedShort(carrierCode)) {
		case 1:
			return CmccPortalLogin.getInstance();
		case 2:
			return ChinaTelecomPortalLogin.getInstance();
		case 3:
			return PortalAuth.getInstance();
		case 4:
			return PortalAuthenticator.getInstance();
		case 5:
			return CgiPortalAuthenticator.getInstance();
		case 6:
			return LinkWifiLoginClient.getInstance();
		case 7:
			return RedirectLoginClient.getInstance();
		case 25:
			return PortalLoginClient.getInstance();
		default:
			return CarrierPortalAuth.getPortalHandler(carrierCode);
		}
	}

	private static String entryText(int carrierCode, String name, String defaultValue) {
		// If several entries share a carrier code, whichever one the key iterator yields first
		// supplies the value.
		for (java.util.Iterator it = portals.keys(); it.hasNext(); ) {
			JSONObject entry = portals.optJSONObject((String) it.next());
			// The full carrier code is compared here, not its low 16 bits as in handlerFor.
			if (entry.optInt("Carrier") == carrierCode && entry.has(name)) {
				return entry.optString(name);
			}
		}
		return defaultValue;
	}

	public final String getUserAgent(int carrierCode) {
		return entryText(carrierCode, "UserAgent", Constants.USER_AGENT);
	}

	/** Seconds a paused session may wait for its network before it ends. */
	public final int getPauseTimeout(String ssid, String bssid) {
		JSONObject entry = getPortalEntry(ssid);
		// The default converts SdkConfig.sessionTimeoutMs to seconds: 300000 ms would give 300.
		return entry == null ? SdkConfig.sessionTimeoutMs / 1000 : entry.optInt("PauseTimeout", SdkConfig.sessionTimeoutMs / 1000);
	}

	/** Seconds between the portal logins that keep an unlimited session, 0 for none. */
	public final int getReconnectInterval(String ssid, String bssid) {
		JSONObject entry = getPortalEntry(ssid);
		// A missing entry or key gives 0, meaning no repeated logins.
		return entry == null ? 0 : entry.optInt("ReconnectInterval");
	}

	/**
	 * Keeps the accounts the server hands out: a JSON array of {"Carrier", "UserName", "Password"},
	 * each in its carrier's account file as "username=...&password=...".
	 */
	public static void saveAccounts(String credential) {
		try {
			// Text that is not a JSON array writes nothing. A bad element stops the loop, and the
			// files already written stay.
			JSONArray accounts = new JSONArray(credential);
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject account = accounts.getJSONObject(i);
				ArrayList<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
				fields.add(new BasicNameValuePair("username", account.getString("UserName")));
				fields.add(new BasicNameValuePair("password", account.getString("Password")));
				// A later account for the same carrier overwrites its file. buildParams
				// URL-encodes the values, and login decodes them.
				FileStore.write(Constants.ACCOUNT_FILE_PREFIX + account.getInt("Carrier"), HttpUtils.buildParams(fields).getBytes());
			}
		} catch (Throwable ignored) {
		}
	}

	public final void storeCredentials(String credential) {
		saveAccounts(credential);
	}

	private static String portalDataKey(String ssid, String bssid) {
		// The network pair is hashed into the setting name, so each SSID and BSSID pair gets its
		// own entry; a null part joins in as the text "null".
		return CryptoUtils.transformKey("Portal|" + ssid + "|" + bssid);
	}

	/** What the handler left for a logout on this network, as a query string; "" if nothing. */
	public final String getStoredPortalData(String ssid, String bssid) {
		String data = FileStore.getString(portalDataKey(ssid, bssid));
		return data == null ? "" : data;
	}

	public final String getPortalUrl(String ssid, String bssid) {
		return getStoredPortalData(ssid, bssid);
	}

	public final HashMap getPortalParams(String ssid, String bssid) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Stored "" splits to one empty piece and gives an empty map. Pieces with no '=' or a
		// leading '=' are skipped, a repeated name keeps its last value, and a pair that fails to
		// decode is dropped.
		for (String pair : getStoredPortalData(ssid, bssid).split("&")) {
			int split = pair.indexOf('=');
			if (split > 0) {
				try {
					params.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
				} catch (Throwable ignored) {
				}
			}
		}
		return params;
	}

	/**
	 * Logs in to the portal of the network being joined (SdkManager's current SSID and BSSID) with
	 * the account of its carrier, or with the caller's user id and token for TokenType.
	 */
	public final ResultCode login(LoginType type) {
		SdkManager manager = SdkManager.getInstance();
		String ssid = manager.getCurrentSsid();
		String bssid = manager.getCurrentBssid();
		int carrierCode = getCarrierCode(ssid, bssid);
		String user;
		String password;
		if (type == LoginType.TokenType) {
			// Token credentials come from the caller's extras; optString gives "" when they are
			// absent, so this path never returns GetAccountFailed.
			user = manager.getExtras().optString(Constants.KEY_USER_ID);
			password = manager.getExtras().optString(Constants.KEY_TOKEN);
		} else {
			String account = FileStore.readText(Constants.ACCOUNT_FILE_PREFIX + carrierCode);
			// The regex captures up to the next '&', and decode undoes buildParams' encoding:
			// "username=a%40b&password=x" gives "a@b" and "x".
			user = decode(HttpUtils.findFirstMatch(account, "username=([^&]*)"));
			password = decode(HttpUtils.findFirstMatch(account, "password=([^&]*)"));
			// Only a missing username fails here; a missing password reaches the handler as "".
			if (user == null) {
				return ResultCode.GetAccountFailed;
			}
		}
		// The same carrier code picks both the account file above and the handler.
		LoginHandler handler = handlerFor(carrierCode);
		ResultCode result = handler.login(user, password == null ? "" : password, type);
		if (result == ResultCode.Success) {
			// Stored only on Success, under the SSID and BSSID read at the start, so
			// getPortalParams for that pair finds it later.
			FileStore.putString(portalDataKey(ssid, bssid), handler.getRedirectUrl());
		}
		return result;
	}

	private static String decode(String text) {
		try {
			// URLDecoder turns '+' into a space; a malformed % sequence makes the text come back
			// undecoded.
			return text == null ? null : URLDecoder.decode(text, "UTF-8");
		} catch (Throwable t) {
			return text;
		}
	}

	/** Logs out of the portal of the current network. */
	public static ResultCode logoutCurrentPortal() {
		DeviceInfo device = DeviceInfo.getInstance();
		try {
			// The network comes from DeviceInfo; any exception from the lookup or the handler
			// gives Failed.
			return handlerFor(getCarrierCode(device.getSsid(), device.getBssid())).logout();
		} catch (Throwable t) {
			return ResultCode.Failed;
		}
	}

	/** After a failed logout: Success when the portal of this network holds the device again. */
	public static ResultCode checkPortalStatus(String ssid, String bssid) {
		try {
			// The BSSID is what reaches the handler as its key argument.
			return handlerFor(getCarrierCode(ssid, bssid)).checkLoginStatus(bssid);
		} catch (Throwable t) {
			return ResultCode.Failed;
		}
	}

	/** The handlers' checkLoginStatus: Success when a probe is caught by the portal, AlreadyLogin when it gets through. */
	protected final ResultCode queryStatus(String key) {
		try {
			// Redirects are off, so a portal's redirect shows up as a non-204 status instead of
			// being followed.
			PortalResponse response = checkPortalAgainst(createHttpClient(Constants.USER_AGENT, false), probeUrl, probeHosts);
			return response.needLogin ? ResultCode.Success : ResultCode.AlreadyLogin;
		} catch (java.net.SocketTimeoutException e) {
			return ResultCode.PortalTimeout;
		} catch (Throwable t) {
			return ResultCode.Failed;
		}
	}

	/** A client for a portal: its user agent, the SDK's auth timeout, redirects followed or not. */
	public final HttpClient createHttpClient(String userAgent, boolean followRedirects) {
		BasicHttpParams params = new BasicHttpParams();
		// The same limit bounds connecting and each socket read.
		HttpConnectionParams.setConnectionTimeout(params, SdkConfig.authTimeoutMs);
		HttpConnectionParams.setSoTimeout(params, SdkConfig.authTimeoutMs);
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpClientParams.setRedirecting(params, followRedirects);
		return new DefaultHttpClient(params);
	}

	/** One GET of url: the page it ends on, the redirect it gets, and whether it got through (204). */
	protected final PortalResponse checkPortal(HttpClient client, String url) throws IOException {
		return probe(client, new HttpGet(url), null);
	}

	/** The probe url on each host in turn, until one answers. */
	protected final PortalResponse checkPortalAgainst(HttpClient client, String url, String[] hosts) throws IOException {
		// Thrown as it stands only when hosts is empty; otherwise the last host's exception
		// replaces it.
		IOException failure = new IOException("no probe host");
		for (String host : hosts) {
			try {
				return checkPortal(client, String.format(url, host));
			} catch (java.net.SocketTimeoutException e) {
				// A timeout ends the loop at once, while any other IOException moves on to the
				// next host.
				throw e;
			} catch (IOException e) {
				failure = e;
			}
		}
		throw failure;
	}

	/** A GET with headers that got through when the page holds one of the verification strings. */
	protected final PortalResponse checkPortalAgainstWithMap(HttpClient client, String url, byte[][] verification, HashMap headers) throws IOException {
		HttpGet get = new HttpGet(url);
		for (Object entry : headers.entrySet()) {
			// The raw map must hold String keys and values, or the casts throw ClassCastException.
			get.setHeader((String) ((Map.Entry) entry).getKey(), (String) ((Map.Entry) entry).getValue());
		}
		return probe(client, get, verification);
	}

	private static PortalResponse probe(HttpClient client, HttpGet get, byte[][] verification) throws IOException {
		HttpResponse reply = client.execute(get);
		PortalResponse response = new PortalResponse();
		response.statusCode = reply.getStatusLine().getStatusCode();
		HttpEntity entity = reply.getEntity();
		// The whole body is read into memory as UTF-8; no entity gives "".
		response.page = entity == null ? "" : HttpUtils.readStream(entity.getContent());
		Header location = reply.getFirstHeader("Location");
		// Only the first Location header is kept; it is null when there is none.
		response.redirectUrl = location == null ? null : location.getValue();
		if (verification == null) {
			// Without verification strings, only 204 counts as through: a 200 portal page or a 302
			// both leave needLogin true.
			response.needLogin = response.statusCode != 204;
		} else {
			// With verification strings, 204 never counts: the reply needs status 200 and a page
			// containing any one decoded string, and a match only ever clears needLogin.
			for (byte[] text : verification) {
				if (response.statusCode == 200 && response.page.contains(CryptoUtils.decodeString(text))) {
					response.needLogin = false;
				}
			}
		}
		return response;
	}
}
