/*
 * Logs the device into a captive portal through a two-step JSON API. It runs only after a probe
 * shows that login is needed. It first requests a timestamp and unique code, then posts an
 * upper-cased signature of those values to the auth endpoint, and finally follows the returned
 * redirect URL. parseApiResult stores the timestamp, uniqueCode and redirectUrl fields from each
 * successful response, and the second request reads them, so the two calls must run in this order.
 * One lazily created instance keeps a single HTTP client for every call.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.net.SocketTimeoutException;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;

public class LinkWifiLoginClient extends PortalLoginManager implements LoginHandler {
	private static LinkWifiLoginClient instance = null;
	/**
	 * Filled from the first API response; both stay empty until a successful response carries
	 * Timestamp and UniqueCode together.
	 */
	private String timestamp = "";
	private String uniqueCode = "";
	private HttpClient httpClient = null;
	/**
	 * Only replaced when a response has result type "1" and a RedirectUrl key; otherwise it keeps
	 * its earlier value.
	 */
	private String redirectUrl = null;
	private PortalErrorCode lastResult = PortalErrorCode.Failed;

	private LinkWifiLoginClient() {
		try {
			// A failure while building the client is swallowed, which leaves httpClient null for
			// every later request.
			this.httpClient = this.createHttpClient(Constants.USER_AGENT, false);
		} catch (Throwable ignored) {
		}
	}

	public static LinkWifiLoginClient getInstance() {
		if (instance == null) { 
			synchronized(LinkWifiLoginClient.class) {
				// Checked again inside the lock so that two threads passing the first test
				// together still create only one instance.
				if (instance == null) { 
					instance = new LinkWifiLoginClient();
				}
			}
		}
		return instance;
	}

	private String parseApiResult(final String apiResult) {
		// "999" is returned when the body is not valid JSON, lacks ApiResultType, or parsing
		// throws; callers treat anything but "1" as failure.
		String resultType = "999";
		try {
			if (HttpUtils.isJsonValid(apiResult)) {
				final JSONObject responseObj = HttpUtils.parseJson(apiResult);
				if (responseObj.has("ApiResultType")) {
					resultType = responseObj.getString("ApiResultType");
				}
				if (resultType.equals("1")) {
					// Both keys are required together, so a response carrying only one leaves both
					// stored values unchanged.
					if (responseObj.has("Timestamp") && responseObj.has("UniqueCode")) {
						this.timestamp = responseObj.getString("Timestamp");
						this.uniqueCode = responseObj.getString("UniqueCode");
					}
					if (responseObj.has("RedirectUrl")) {
						this.redirectUrl = responseObj.getString("RedirectUrl");
					}
				}
			}
		} catch (Throwable ignored) {
		}
		return resultType;
	}

	private boolean checkApiResult(final String resultString) {
		try {
			String resultType = this.parseApiResult(resultString);
			// Any result type other than "1", including the "999" default, is recorded as Failed.
			this.lastResult = (resultType.equals("1")) ? PortalErrorCode.Success : PortalErrorCode.Failed;
			if (this.lastResult == PortalErrorCode.Success) {
				return true;
			}
		} catch (Throwable ignored) {
		}
		return false;
	}

	private static String getFactoryCode() {
		return CryptoUtils.encrypt("".getBytes());
	}

	@Override
	public final ResultCode checkLoginStatus(final String userName) {
		return this.queryStatus(userName);
	}

	@Override
	public final ResultCode login(final String userName, final String password, final LoginType type) {
		try {
			// The probe comes first, so a network that does not intercept traffic never reaches
			// the partner API.
			boolean needLogin = this.checkPortalAgainst(this.httpClient, PortalLoginManager.probeUrl, PortalLoginManager.probeHosts).needLogin;
			if (!needLogin) {
                Log.i("WLANSDK", "AlreadyLogin");
                return ResultCode.AlreadyLogin;
            }
			
			final JSONObject postParams = new JSONObject();
			postParams.put("FactoryCode", getFactoryCode());
			this.execute(this.httpClient, "http://partner.portal-auth.example/api/linkwifi/getguidcode", Constants.METHOD_POST, postParams);
			// The body is read from shared HttpResult state rather than from execute, so it must
			// be taken right after each request and before the next one.
			String apiResult = HttpResult.getBody();
			if (!this.checkApiResult(apiResult)) {
				Log.i("WLANSDK", "getUnicode failed");
				return ResultCode.Failed;
			}
			
			final JSONObject authParams = new JSONObject();
			authParams.put("FactoryCode", getFactoryCode());
			// The token signs uniqueCode followed by timestamp with SIGN_KEY and is upper-cased,
			// so it depends on the values stored by the previous step.
			authParams.put("Token", CryptoUtils.sign(String.valueOf(this.uniqueCode) + this.timestamp + "", Constants.SIGN_KEY).toUpperCase());
			authParams.put("", DeviceInfo.getInstance().getMacAddress());
			authParams.put("UniqueCode", this.uniqueCode);
			authParams.put("", this.timestamp);
			this.execute(this.httpClient, "http://partner.portal-auth.example/api/linkwifi/auth", Constants.METHOD_POST, authParams);
			apiResult = HttpResult.getBody();
			if (!this.checkApiResult(apiResult)) {
				Log.i("WLANSDK", "Login failed!");
				return ResultCode.PortalLoginFailed;
			} 
			
			Log.i("WLANSDK", "Login success");
			// The redirect is fetched but its result is not checked; Success is returned once the
			// auth response reports "1".
			this.execute(this.httpClient, this.redirectUrl, Constants.METHOD_GET);
			return ResultCode.Success;
		} catch (SocketTimeoutException e) {
			Log.i("WLANSDK", "PortalTimeout");
            return ResultCode.PortalTimeout;
		} catch (Throwable ignored) {
		}
		return ResultCode.PortalLoginFailed;
	}

	@Override
	public final ResultCode logout() {
		// Returns Success without sending any request.
		return ResultCode.Success;
	}

	@Override
	public final String getRedirectUrl() {
		return "";
	}
}
