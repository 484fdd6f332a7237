/*
 * Logs the device in to a captive portal by probing for a redirect, taking mac, starttime and ip
 * from the redirect URL's query, and POSTing them with a derived token to the redirecting host's
 * userLogin CGI. login drives the flow: the inherited checkPortalAgainst probes,
 * prepareLoginRequest fills the loginUrl and requestEntity fields, execute sends them, and
 * applyResult reads the reply through HttpResult.getBody() and stores the outcome in result. These
 * singleton fields carry state between the steps, so execute runs only after prepareLoginRequest
 * returns true. Logout sends nothing.
 */
package com.lorleza.wlan.sdk.portal;

import android.net.Uri;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;

public class CgiPortalAuthenticator extends PortalLoginManager implements LoginHandler {

	// Singleton instance
	private static CgiPortalAuthenticator instance = null;

	public static CgiPortalAuthenticator getInstance() {
		// double-checked locking
		if (instance == null) {
			synchronized (CgiPortalAuthenticator.class) {
				if (instance == null) {
					instance = new CgiPortalAuthenticator();
				}
			}
		}
		return instance;
	}

	private String startTime = "";
	private String clientMac = "";
	private String clientIp = "";
	private HttpClient httpClient = null;
	private String loginUrl = null;
	private HttpEntity requestEntity = null;

	
	private PortalErrorCode result = PortalErrorCode.Failed;
	private Pattern pattern = null;

	private CgiPortalAuthenticator() {
		try {
			pattern = Pattern.compile("([a-zA-z]+://.*?)(/.*?\\?)(.*)",
					Pattern.CASE_INSENSITIVE);
			httpClient = createHttpClient(Constants.USER_AGENT, false);
		} catch (Throwable e) {
		}
	}


	// 结果
	private static String parseCode(String resp) {
		// Stays "999" when the body is not JSON, has no "code" key, or parsing throws, so each of
		// those counts as failure.
		String resultCode = "999";
		try {
			if (HttpUtils.isJson(resp)) {
				JSONObject jsonReply =HttpUtils.parseJson(resp);
				if (jsonReply.has("code")) {
					resultCode = jsonReply.getString("code");
				}
			}
		} catch (Throwable e) {
		}
		return resultCode;
	}

	/**
	 * Only a code of exactly "0" succeeds; the outcome is also kept in result so login can log it.
	 */
	private boolean applyResult(String resp) {
		try {

			if (parseCode(resp).equals("0")) {
				result = PortalErrorCode.Success;
			} else {
				result = PortalErrorCode.Failed;
			}

			if (result == PortalErrorCode.Success) {
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	private boolean prepareLoginRequest(String resp) {
		boolean needRedirect = true;
		Matcher matcher = pattern.matcher(resp);
		boolean matched = matcher.find();
		try {
			if (matched) {

				
				String httpBody = matcher.group(3);
				boolean getMac = false;
				boolean getStartTime = false;
				boolean getIp = false;
				// A pair must split into exactly two parts: "mac=" yields one part because split
				// drops trailing empties, and "a=b=c" yields three, so both are ignored.
				for (String prm : httpBody.split("&")) {
					String[] params = prm.split("=");
					if (params.length == 2) {
						String key = params[0].trim();
						String value = params[1].trim();
						if (key.equals("mac") && key.length() > 0) {
							clientMac = value;
							getMac = true;
						} else if (key.equals("starttime") && key.length() > 0) {
							startTime = value;
							getStartTime = true;
						} else if (key.equals("ip") && key.length() > 0) {
							clientIp = value;
							getIp = true;
						}
					}
				}

				// All three keys are required; otherwise no request is built, false is returned
				// and login reports Failed.
				if (getMac && getStartTime && getIp) {

					
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("action", "partnerapp"));

					parameters.add(new BasicNameValuePair("mac", clientMac));
					parameters.add(new BasicNameValuePair("ip", clientIp));
					parameters.add(new BasicNameValuePair("starttime", startTime));

					// The token encrypts the startTime-based string twice with the same key, so it
					// changes with each redirect's starttime.
					String token = CryptoUtils.encrypt(CryptoUtils.encrypt("35|"+ startTime + "|1252wifiid35|" + startTime + "|examplenet", Constants.TOKEN_KEY),Constants.TOKEN_KEY);
					parameters.add(new BasicNameValuePair("token",token));
					requestEntity = new StringEntity(HttpUtils.toQueryString(parameters),"UTF-8");// 注意这里的网页协议，解析

					// The login host is the one named in the redirect, and the request always goes
					// over plain http whatever the redirect's scheme was.
					String gateway = Uri.parse(resp).getHost();
					String portalUrl = "http://" + gateway;
					loginUrl = portalUrl + "/cgi-bin/userLogin.cgi";
					needRedirect = true;
					return needRedirect;

				}

			}

		} catch (Throwable e) {
		}
		return false;
	}

	@Override
	public final ResultCode checkLoginStatus(String url) {
		return this.queryStatus(url);
		
	}
	@Override
	public final ResultCode login(String account, String password,LoginType loginType) {
		try {
			PortalResponse probe = checkPortalAgainst(httpClient,PortalLoginManager.probeUrl, PortalLoginManager.probeHosts);
			if (!probe.needLogin) {
				Log.i("WLANSDK", "AlreadyLogin");
				return ResultCode.AlreadyLogin;
			}else{
				if(!prepareLoginRequest(probe.redirectUrl)){
					return ResultCode.Failed;
				}else{
					execute(httpClient, loginUrl, Constants.METHOD_POST, requestEntity);
					// applyResult reads the reply body through the static HttpResult.getBody()
					// after execute has run.
					if (applyResult(HttpResult.getBody())) {
						return ResultCode.Success;
					}else{
						Log.i("WLANSDK", "Login error: " + result);	
					}
				}
			}
		}catch (SocketTimeoutException e) {
			// Timeouts are reported separately; other exceptions and rejected replies fall through
			// to PortalLoginFailed, while a redirect that cannot be parsed returns Failed above.
			return ResultCode.PortalTimeout;
		} catch (Throwable e) {			
		}
		return ResultCode.PortalLoginFailed;
	}

	@Override
	public final ResultCode logout() {
		// No request is made; this always returns Success.
		return ResultCode.Success;
	}

	@Override
	public final String getRedirectUrl() {
		// Always empty; no redirect URL is kept for this portal.
		return "";
	}
}
