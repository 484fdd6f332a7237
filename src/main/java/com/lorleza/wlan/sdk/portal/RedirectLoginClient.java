/*
 * Logs in through a portal that redirects the probe to a URL whose query string carries the
 * portal's parameters. prepareRedirect turns that query into JSON, encrypts it and builds a form
 * POST to a path on the redirect host. parseResponseCode fills requestUrl, token and logoutUrl
 * from the JSON reply, and checkLoginResult maps its code to a result. After login, the query plus
 * the token is encrypted again into params. getRedirectUrl exports these params with the host, and
 * logout posts them to the host's logout path. Every step shares mutable fields on one lazily
 * created instance, so logout needs either an earlier login or saved portal parameters that supply
 * host and params.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ReportManager;

public class RedirectLoginClient extends PortalLoginManager implements LoginHandler {
	/**
	 * The encryption key is derived from this constant through CryptoUtils.getKey each time
	 * parameters are encrypted.
	 */
	private static final String paramCipherKey = CryptoUtils.decode(new byte[] {});
	private static final String loginPathSuffix = CryptoUtils.decode(new byte[] {});
	private static final String logoutPathSuffix = CryptoUtils.decode(new byte[] {});
	private static RedirectLoginClient instance = null;
	private HttpClient httpClient = null;
	private String requestUrl = null;
	private String logoutUrl = null;
	private String token = "";
	private String pendingRedirect = "";
	private String params = "";
	private String host = "";
	/**
	 * Set by every call to checkLoginResult and logged when login fails.
	 */
	private PortalErrorCode lastResult = PortalErrorCode.Failed;
	private UrlEncodedFormEntity requestForm = null;

	private RedirectLoginClient() {
		this.httpClient = this.createHttpClient(Constants.USER_AGENT, false);
	}

	public static RedirectLoginClient getInstance() {
		if (instance == null) { 
			synchronized(RedirectLoginClient.class) {
				if (instance == null) {
					instance = new RedirectLoginClient();
				}
			}
		}
		return instance;
	}
	
	// Turns "key=value&key=value" into a JSON object string; null on malformed input.
	private static String toJson(final String params) {
        try {
            final JSONObject jsonObj = new JSONObject();
            for (final String pair : params.split("&")) {
                // Each pair is split at its first "=", so "a=b=c" gives key "a" and value "b=c"; a
                // pair without "=" makes substring(0, -1) throw, and null is returned.
                jsonObj.put(pair.substring(0, pair.indexOf("=")), pair.substring(pair.indexOf("=") + 1, pair.length()));
            }
            return jsonObj.toString().trim();
        }
        catch (Throwable ignored) {
            return null;
        }
    }

	private boolean prepareRedirect(final String locationUrl) {
		try {
			final URI location = new URI(locationUrl);
			// The host is kept for the logout URL and for getRedirectUrl.
			this.host = location.getHost();
			final List<NameValuePair> loginParams = new ArrayList<NameValuePair>();
			// The query is extended before JSON conversion, while the params field keeps the bare
			// query for the token step after login.
			String newParams = location.getQuery() + CryptoUtils.decode(new byte[] {});
			this.params = location.getQuery();
			// If toJson returns null, getBytes throws and the method returns false.
			final String encParams = CryptoUtils.encrypt(toJson(newParams).getBytes(), CryptoUtils.getKey(paramCipherKey.getBytes()));
			loginParams.add(new BasicNameValuePair("", encParams));
			this.requestUrl = String.format("http://%1$s" + loginPathSuffix, this.host);
			this.requestForm = new UrlEncodedFormEntity(loginParams);
			return true;
		} catch (Throwable ignored) {
			return false;
		}
	}

	private int parseResponseCode(final String body) {
		// 999 is returned when the body is not valid JSON or the code cannot be read as an int; in
		// that case none of the three fields below change.
		int responseCode = 999;
		try {
			if (HttpUtils.isJsonValid(body)) {
				final JSONObject bodyObj = HttpUtils.parseJson(body);
				responseCode = bodyObj.getInt(CryptoUtils.decode(new byte[] {}));
				// org.json's optString returns an empty string for a missing key, so after a valid
				// reply these fields are empty rather than null.
				this.requestUrl = bodyObj.optString(CryptoUtils.decode(new byte[] {}));
				this.token = bodyObj.optString("token");
				this.logoutUrl = bodyObj.optString(CryptoUtils.decode(new byte[] {}));
			}
		} catch (Throwable ignored) {
		}
		return responseCode;
	}

	private boolean checkLoginResult(final String body) {
		// -114, -113 and -112 map to InvalidIp; 1 and -101 map to Success; every other code,
		// including 999, maps to Failed. Placing default mid-switch does not change which case
		// matches.
		switch (this.parseResponseCode(body)) {
		case -114: {
			this.lastResult = PortalErrorCode.InvalidIp;
			break;
		}
		case -113: {
			this.lastResult = PortalErrorCode.InvalidIp;
			break;
		}
		case -112: {
			this.lastResult = PortalErrorCode.InvalidIp;
			break;
		}
		default:
			this.lastResult = PortalErrorCode.Failed;
			break;
		case 1:
		case -101: {
			this.lastResult = PortalErrorCode.Success;
			break;
		}
		}
		return this.lastResult == PortalErrorCode.Success;
	}

	@Override
	public final ResultCode checkLoginStatus(final String userName) {
		return this.queryStatus(userName);
	}
	
	@Override
	public final ResultCode login(final String userName, final String password, final LoginType type) {
		try {
			final PortalResponse response = this.checkPortalAgainst(this.httpClient, PortalLoginManager.probeUrl, PortalLoginManager.probeHosts);
			boolean needLogin = response.needLogin;
			if (!needLogin) {
                Log.i("WLANSDK", "AlreadyLogin");
                return ResultCode.AlreadyLogin;
            }

			final String redirectUrl = response.redirectUrl;
			if (!this.prepareRedirect(redirectUrl)) {
				Log.i("WLANSDK", "Can't get redirect url!");
				return ResultCode.Failed;
			}
			
			Log.v("WLANSDK", "Http Request:\n" + this.requestUrl);
            Log.v("WLANSDK", "HTTP Response:\n" + redirectUrl);
            this.execute(this.httpClient, this.requestUrl, Constants.METHOD_POST, this.requestForm);
            // A failed check returns Failed only while requestUrl is non-null; otherwise the flow
            // continues as after a success.
            if (!this.checkLoginResult(HttpResult.getBody())) {
            	if (requestUrl != null) {
            		Log.i("WLANSDK", "Login error: " + this.lastResult);
                    return ResultCode.Failed;
				}
            }
            
            Log.i("WLANSDK", "Login success!");
			// The token is appended as one more query pair, so "a=1" with token "t" becomes
			// {"a":"1","token":"t"} before encryption.
			this.params += "&token=" + this.token;
			this.params = CryptoUtils.encrypt(toJson(this.params).getBytes(), CryptoUtils.getKey(paramCipherKey.getBytes()));
			// The URL from the login reply is probed, and its redirect replaces it. Success needs
			// that redirect to exist and a second probe of it to show that no login is needed.
			this.requestUrl = this.checkPortal(this.httpClient, requestUrl).redirectUrl;
			if (this.requestUrl != null) {
				if (!this.checkPortal(this.httpClient, requestUrl).needLogin) {
					ReportManager.getInstance().reportLogin(System.currentTimeMillis(), ResultCode.Success,
							DeviceInfo.getInstance().getMacAddress(), this.pendingRedirect, null, type, requestUrl, 0, true);
					return ResultCode.Success;
				}
			}
			return ResultCode.Failed;
		} catch (SocketTimeoutException e) {
			return ResultCode.PortalTimeout;
		} catch (Throwable ignored) {
		}
		return ResultCode.Failed;
	}

	@Override
	public final ResultCode logout() {
		try {
			HashMap<String, String> params = PortalLoginManager.getInstance().getPortalParams(DeviceInfo.getInstance().getSsid(), DeviceInfo.getInstance().getBssid());
			// Saved portal parameters override the in-memory params and host when present.
			this.params = params.containsKey("params") ? params.get("params") : this.params;
			this.host = params.containsKey("host") ? params.get("host") : this.host;
			this.requestUrl = String.format("http://%1$s" + logoutPathSuffix, host);
			final List<NameValuePair> logoutParams = new ArrayList<NameValuePair>();
			logoutParams.add(new BasicNameValuePair("", this.params));
			this.requestForm = new UrlEncodedFormEntity(logoutParams);
			this.execute(this.httpClient, this.requestUrl, Constants.METHOD_POST, this.requestForm);
			// Logout reuses the login code mapping, so codes 1 and -101 count as success, and the
			// returned logoutUrl is then fetched with GET.
			if (!this.checkLoginResult(HttpResult.getBody()) || this.logoutUrl == null) {
				return ResultCode.Failed;
			} else {
				this.execute(this.httpClient, this.logoutUrl, Constants.METHOD_GET);
				return ResultCode.Success;
			}
		} catch (Throwable ignored) {
		}
		return ResultCode.Failed;
	}

	@Override
	public final String getRedirectUrl() {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Uses the same "host" and "params" key names that logout reads back from getPortalParams.
		params.add(new BasicNameValuePair("host", this.host));
		params.add(new BasicNameValuePair("params", this.params));
		String encodeParams = "";
		try {
			encodeParams = HttpUtils.toQueryString(params);
		} catch (Throwable ignored) {
		}
		return encodeParams;
	}
}
