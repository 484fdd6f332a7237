/*
 * Authenticates against the portal service under baseUrl by forwarding the probe's whole redirect
 * URL together with the account and password, and logs out by posting the NAS IP and user MAC.
 * login stores the credentials, probes through the inherited checkPortalAgainst, lets
 * prepareLoginRequest build authUrl and requestEntity, posts them with execute, and maps the JSON
 * "result" code onto the result field through applyResult. nasIp and userMac, captured while
 * preparing a login, are reused by logout as fallbacks and by getRedirectUrl. Until a login has
 * been prepared they stay empty.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ReportManager;

public class PortalAuthenticator extends PortalLoginManager implements LoginHandler {

	// Singleton instance
	private static PortalAuthenticator instance = null;

	public static PortalAuthenticator getInstance() {
		// double-checked locking
		if (instance == null) {
			synchronized (PortalAuthenticator.class) {
				if (instance == null) {
					instance = new PortalAuthenticator();
				}
			}
		}
		return instance;
	}

	private HttpClient httpClient = null;

	private String baseUrl = "http://203.0.113.10:8080/aaa";
	private String authUrl = null;
	private StringEntity requestEntity = null;
	private String account = "";
	private String password = "";
	private String nasIp = "";
	private String userMac = "";
	private PortalErrorCode result = PortalErrorCode.Failed;
	
	private Pattern pattern = null;

	private PortalAuthenticator() {
		pattern = Pattern.compile("([a-zA-z]+://.*?)(/.*?\\?)(.*)");
		httpClient = createHttpClient(Constants.USER_AGENT, false);
	}

	// 结果
	private static int parseResultCode(String resp) {
		// Stays 999 when the body is not JSON or has no integer "result"; 999 then falls to the
		// default branch and maps to Failed.
		int resultCode = 999;
		try {
			if (HttpUtils.isJson(resp)) {
				resultCode = HttpUtils.parseJson(resp).getInt("result");
			}
		} catch (Throwable e) {
		}
		return resultCode;
	}

	private boolean applyResult(String httpBody) {
		try {
			int code = parseResultCode(httpBody);
			// Codes 3 and 4 both map to AccountError; any code not listed maps to Failed.
			switch (code) {
			case 0:
				result = PortalErrorCode.Success;
				break;
			case 1:
				result = PortalErrorCode.ParamIncorrect;
				break;
			case 3:
				result = PortalErrorCode.AccountError;
				break;
			case 4:
				result = PortalErrorCode.AccountError;
				break;
			case 2:
				result = PortalErrorCode.AuthenTimeout;
				break;
			case 407:
				result = PortalErrorCode.MobileBlacklist;
				break;
			case 408:
				result = PortalErrorCode.VerificationCodeError;
				break;
			case 500:
				result = PortalErrorCode.SystemFailure;
				break;
			default:
				result = PortalErrorCode.Failed;
			}
			if (result == PortalErrorCode.Success) {
				HttpUtils.parseJson(httpBody);
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	@Override
	public final ResultCode checkLoginStatus(String url){
		return this.queryStatus(url);
		
	}
	/**
	 * The pattern only checks that the string looks like a URL with a query; if it does not match,
	 * false is returned and nasIp and userMac keep their earlier values.
	 */
	private boolean prepareLoginRequest(String httpBody) {
		boolean matched = pattern.matcher(httpBody).find();
		try {
			if (matched) {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				String[] prms = httpBody.split("&");
				for (String prm : prms) {
					String[] params = prm.split("=");
					if (params.length == 2) {
						String key = params[0].trim();
						String value = params[1].trim();
						// A pair is kept only when it splits into exactly two parts, so
						// "wlanacip=" or a value containing "=" leaves nasIp unchanged.
						if (key.equals("wlanacip") && key.length() > 0) {
							nasIp = value;
						} else if (key.equals("wlanstamac") && key.length() > 0) {
							userMac = value;
						}
					}
				}

				// The redirect string is sent whole as nasparm; UrlEncodedFormEntity form-encodes
				// it, so its own "&" and "=" do not split the outer form.
				parameters.add(new BasicNameValuePair("nasparm", httpBody));// 注意这里的网页协议，解析
				parameters.add(new BasicNameValuePair("func", "app"));
				parameters.add(new BasicNameValuePair("appname", "demoapp"));
				parameters.add(new BasicNameValuePair("useraccount", account));
				parameters.add(new BasicNameValuePair("userpassword", password));
				requestEntity = new UrlEncodedFormEntity(parameters);

				// authUrl is shared with logout, which overwrites it with the logout path.
				authUrl = baseUrl + "/appUser/doAutoLogin";
				return true;
			}

		} catch (Throwable e) {
		}
		return false;
	}

	@Override
	public final ResultCode login(String account, String password,LoginType loginType) {
		// This local result is the method's return value; the portal error code lives in the field
		// this.result, which the failure log below prints.
		ResultCode result;
		try {
			// Stored before probing because prepareLoginRequest reads these fields when it builds
			// the form.
			this.account = account;
			this.password = password;

			PortalResponse probe = checkPortalAgainst(httpClient,PortalLoginManager.probeUrl, PortalLoginManager.probeHosts);
			if (!probe.needLogin) {
				Log.i("WLANSDK", "AlreadyLogin");
				result =  ResultCode.AlreadyLogin;
			}else{
				if (!prepareLoginRequest(probe.redirectUrl)) {
					Log.i("WLANSDK", "Can't get redirect url!");
					result = ResultCode.Failed;
				} else {
					execute(httpClient, authUrl, Constants.METHOD_POST, requestEntity);
					if (applyResult(HttpResult.getBody())) {
						Log.i("WLANSDK", "Login success! Logout url: "+ authUrl);

						// A login report is sent only on success; failures and timeouts are not
						// reported here.
						ReportManager.getInstance().reportLogin(System.currentTimeMillis(),ResultCode.Success, DeviceInfo.getInstance().getCurrentSsid(),null, null, loginType, authUrl, 0, true);

						result = ResultCode.Success;
					}else{
						Log.i("WLANSDK", "Login error: " + this.result);
						result= ResultCode.Failed;
					}
				}
			}
		} catch (SocketTimeoutException e) {
			// Timeouts map to PortalTimeout; every other exception, including a failed report,
			// becomes Failed.
			result = ResultCode.PortalTimeout;
		} catch (Throwable e) {
			result = ResultCode.Failed;
		}
		return result;
	}

	@Override
	public final ResultCode logout() {
		try {
			String wlanACSSID =  DeviceInfo.getInstance().getWlanAcSsid();
			String wlanAPMac =  DeviceInfo.getInstance().getWlanApMac();
		
			// Values from this lookup take precedence; nasIp and userMac from the last prepared
			// login are used only for keys the map lacks. If the lookup throws or returns null,
			// the catch ends in Failed.
			HashMap<String, Object> map = PortalLoginManager.getInstance().getPortalParams(wlanACSSID, wlanAPMac);
			
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("nasIP", map.containsKey("nasIP")?(String)map.get("nasIP"):nasIp));
			parameters.add(new BasicNameValuePair("userMac", map.containsKey("userMac")?(String)map.get("userMac"):userMac));
			parameters.add(new BasicNameValuePair("jsoncallback", ""));//注意这个参数
			requestEntity = new UrlEncodedFormEntity(parameters);
			
			authUrl = baseUrl + "/webServerUser/logout";
			
			execute(httpClient,authUrl, Constants.METHOD_POST, requestEntity);
			// Logout replies use the same "result" mapping as login, so only a code of 0 counts as
			// success.
			if (applyResult(HttpResult.getBody())) {
				Log.i("WLANSDK", "Logout success!");
				return ResultCode.Success;
			}else{
				Log.i("WLANSDK", "Logout error: " + result);
			}
		} catch (Throwable e) {
		}
		return ResultCode.Failed;
	}

	@Override
	public final String getRedirectUrl() {
		// Returns a form-encoded query string of userMac and nasIp, not a full URL, and returns ""
		// if encoding throws.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		parameters.add(new BasicNameValuePair("userMac", userMac));
		parameters.add(new BasicNameValuePair("nasIP", nasIp));

		String param = "";
		try {
			param = HttpUtils.toQueryString(parameters);

		} catch (Throwable e) {
		}
		return param;
	}
}
