package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Logs in through a captive portal by scraping the form on the portal page and posting it with
 * signed fields. It keeps mac and token from the login for a later logout.
 */
public class CmccPortalLogin extends PortalLoginManager implements LoginHandler {

	private static CmccPortalLogin instance13 = null;
	/**
	 * Decoded once at class load; it is always the last segment of the string that buildSign
	 * signs.
	 */
	private static final String signSalt = CryptoUtils.decode(new byte[] {
		-71, 21, -67, 56, 29, 48, 48, -104 ,-109, -42});
	private static final String PORTAL_TAG = "WLANPORTAL-iWifi";
	
	private HttpClient httpClient = null;
	private String logoutUrl = null;
	private StringEntity requestBody = null;
	private String baseUrl = "";
	private String macAddress = "";
	private String token = "";

	/**
	 * These four values go into every login and logout request and into the sign, so they must
	 * match what the server expects.
	 */
	private String platform = "android";
	private String appKey = "YOUR_APP_KEY";
	private String source = "YOUR_SOURCE_ID";
	private String mobile = "13000000000";
	
	/**
	 * Holds the mapped code of the most recent login or logout response; it starts as Failed.
	 */
	private PortalErrorCode lastResult = PortalErrorCode.Failed;
	private Pattern formPattern = null;
	private Pattern inputPattern = null;

	/**
	 * Maps a server code to a PortalErrorCode. Only 200 is Success.
	 */
	private static PortalErrorCode getPortalHandler(int i) {
		PortalErrorCode result = PortalErrorCode.Failed;
		if (i == 200) {
			result = PortalErrorCode.Success;
		} else {
			switch (i) {
			// Unlisted codes, including 999 from parseCode, share the Failed branch with 0.
			default:
			case 0:
				result = PortalErrorCode.Failed;
				break;
			case 1:
				result = PortalErrorCode.InvalidIp;
				break;
			case 400:
				result = PortalErrorCode.ParamIncorrect;
				break;
			case 404:
				result = PortalErrorCode.TokenError;
				break;
			case 407:
				result = PortalErrorCode.MobileBlacklist;
				break;
			case 408:
				result = PortalErrorCode.VerificationCodeError;
				break;
			case 300:
				result = PortalErrorCode.AuthenTimeout;
				break;
				
			case 500:
				result = PortalErrorCode.SystemFailure;
				break;
			}
		}
		return result;
	}
	
	public static CmccPortalLogin loadConfig() {
		if (instance13 == null) {
			synchronized (CmccPortalLogin.class) {
				if (instance13 == null) {
					instance13 = new CmccPortalLogin();
				}
			}
		}

		return instance13;
	}

	/**
	 * Private constructor; instances are created only through loadConfig.
	 */
	private CmccPortalLogin() {
		// Group 1 is an action ending in wifiPortal/portal.jhtml and group 2 is the form body.
		// Without DOTALL, the form tag must not span a line break to match.
		String formKeyword = "<form.*?name=.*?action=\"(.*?wifiPortal/portal.jhtml)\".*?>(.*?)</form>";
		formPattern = Pattern.compile(formKeyword, Pattern.CASE_INSENSITIVE);
		// Flag 2 is Pattern.CASE_INSENSITIVE. The name attribute must come before value, and both
		// must be double-quoted.
		inputPattern = Pattern.compile("<input.*?name=\"(.*?)\".*?value=\"(.*?)\".*?>", 2);
		httpClient = createHttpClient(Constants.HTTP_TIMEOUT, false);
	}

	/**
	 * Sign input order differs from the parameter order and must match the server. Example:
	 * "online_wifi|key|mobile|ip|source|android|" followed by the salt.
	 */
	private static String buildSign(String action, String appKey, String platform, String mobile, String source) {
		String signSource = new StringBuilder()
			.append(action).append("|")
			.append(appKey).append("|")
			.append(mobile).append("|")
			.append(DeviceInfo.getInstance().getIpAddress()).append("|")
			.append(source).append("|")
			.append(platform).append("|")
			.append(signSalt).toString();
		return CryptoUtils.sign(signSource.getBytes(), Constants.SIGN_KEY);
	}
	
	/**
	 * Returns true only when the first matching form has brasIp, nasportId and mac inputs. Any
	 * exception returns false, leaving logoutUrl at the form action.
	 */
	private boolean parseLoginForm(String htmlCode) {
		try {
			Matcher formMatcher = formPattern.matcher(htmlCode);
			
			if (formMatcher.find()) {
				this.logoutUrl = formMatcher.group(1);
				List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
				Matcher inputMatcher = inputPattern.matcher(formMatcher.group(2));
				
				boolean hasBrasIp = false;
				boolean hasNasportId = false;
				boolean hasMac = false;
				
				while(inputMatcher.find()) {
					String param = inputMatcher.group(1);
					String value = inputMatcher.group(2);
					// Input names match case-insensitively; the last mac input wins and is
					// upper-cased.
					if(param.equalsIgnoreCase("mac")) {
						macAddress = value.toUpperCase();
						hasMac = true;
					} else if(param.equalsIgnoreCase("brasIp")) {
						hasBrasIp = true;
					} else if(param.equalsIgnoreCase("nasportId")) {
						hasNasportId = true;
					}
					
					// Every input is forwarded, including the form's own mac. As a result mac is
					// sent twice: once as given and once upper-cased below.
					paramPairs.add(new BasicNameValuePair(param, value));
				}
				
				if(hasBrasIp && hasNasportId && hasMac) {
					this.baseUrl = "http://api.iwififree.com:8010/wifiPortal";
					// logoutUrl now holds the login endpoint; checkAccess later overwrites it with
					// the logout endpoint.
					this.logoutUrl = baseUrl + "/app/iwifi/online_wifi.json"; //loginUrl
					
					paramPairs.add(new BasicNameValuePair("appkey", appKey));
					paramPairs.add(new BasicNameValuePair("source", source));
					paramPairs.add(new BasicNameValuePair("stype", platform));
					paramPairs.add(new BasicNameValuePair("mobile", mobile));
					paramPairs.add(new BasicNameValuePair("mac", macAddress));
					paramPairs.add(new BasicNameValuePair("ip", DeviceInfo.getInstance().getIpAddress()));	
					paramPairs.add(new BasicNameValuePair("sign", buildSign("online_wifi", appKey, platform, mobile, source)));
					this.requestBody = new UrlEncodedFormEntity(paramPairs);
					
					return true;
				}
			}
		} catch (Throwable ignore) {

		}
		return false;
	}

	/**
	 * Returns 999 when the body is not JSON or has no integer "code"; 999 maps to Failed.
	 */
	private static int parseCode(String requestResult) {
		int code = 999;
		try {
			if(HttpUtils.isJson(requestResult)) {
				JSONObject json = HttpUtils.parseJson(requestResult);
				code = json.getInt("code");
			}
		} catch (Throwable ignore) {

		}
		return code;
	}
	
	/**
	 * The token is stored only on success. A success without a "token" string returns false while
	 * lastResult stays Success.
	 */
	private boolean handleLoginResponse(String requestResult) {
		try {
			int code = parseCode(requestResult);
			lastResult = getPortalHandler(code);
			if (lastResult == PortalErrorCode.Success) {
				JSONObject json = HttpUtils.parseJson(requestResult);
				this.token = json.getString("token");
				return true;
			}
		} catch (Throwable e) {
			
		}
		return false;
	}
	
	private boolean handleLogoutResponse(String requestResult) {
		try {
			int code = parseCode(requestResult);
			lastResult = getPortalHandler(code);
			if (lastResult == PortalErrorCode.Success) {
				return true;
			}
		} catch (Throwable ignore) {
		
		}
		return false;
	}

	@Override
	public final ResultCode loginUser(String key) {
		return queryStatus(key);
	}

	/**
	 * Probes first. A page that needs no login returns AlreadyLogin without posting anything.
	 */
	@Override
	public final ResultCode login(String user, String credential, LoginType type) {
		ResultCode result = ResultCode.Failed;
		try {
			PortalResponse response = checkPortalAgainst(httpClient, probeUrl, probeHosts);
			if (!response.needLogin) {
				Log.i(PORTAL_TAG, "AlreadyLogin");
				return result = ResultCode.AlreadyLogin;
			}

			String htmlCode = response.location;
			// indexOf > 0 ignores a match at index 0. If this branch is skipped, the post below
			// reuses logoutUrl and requestBody from an earlier call.
			if ((response.statusCode == 200) && (htmlCode.indexOf("portal.jhtml") > 0)
				&& !parseLoginForm(htmlCode)) {
				result = ResultCode.PortalLoginFailed;
				Log.i(PORTAL_TAG, "Can't get redirect url!");
				return result;
			}

			execute(httpClient, logoutUrl, Constants.CONTENT_TYPE, requestBody);
			if (!handleLoginResponse(HttpResult.getBody())) {
				result = ResultCode.PortalLoginFailed;
				Log.i(PORTAL_TAG, "Login error: " + lastResult);
				return result;
			}
			
			Log.i(PORTAL_TAG, "Get logout parameters success!");
			Log.i(PORTAL_TAG, "Login success! Logout url: " + logoutUrl);
			return result = ResultCode.Success;
		} catch (SocketTimeoutException ste) {
			return result = ResultCode.PortalTimeout;
		} catch (Throwable ignore) {
			return result = ResultCode.PortalLoginFailed;
		}
	}

	/**
	 * Sends the signed offline_wifi request. It overwrites requestBody and logoutUrl, which login
	 * also uses.
	 */
	@Override
	public final ResultCode checkAccess() {
		try {
			// Without a prior successful form parse, the fixed portal base is used.
			if (baseUrl == null || baseUrl == "") {
				baseUrl = "http://api.iwififree.com:8010/wifiPortal";
			}
			
			HashMap<String, String> params = PortalLoginManager.getInstance().getPortalParams(
				DeviceInfo.getInstance().getSsid(), DeviceInfo.getInstance().getBssid());
			
			List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
			paramPairs.add(new BasicNameValuePair("appkey", appKey));
			paramPairs.add(new BasicNameValuePair("source", source));
			paramPairs.add(new BasicNameValuePair("stype", platform));
			paramPairs.add(new BasicNameValuePair("mobile", mobile));
			// mac and token stored for the current SSID and BSSID take priority over those kept
			// from login.
			paramPairs.add(new BasicNameValuePair("mac", params.containsKey("mac") ? (String)params.get("mac")
				: this.macAddress));
			paramPairs.add(new BasicNameValuePair("ip", DeviceInfo.getInstance().getIpAddress()));
			paramPairs.add(new BasicNameValuePair("token", params.containsKey("token") ? (String)params.get("token")
				: this.token));	
			paramPairs.add(new BasicNameValuePair("sign", buildSign("offline_wifi", appKey, platform, mobile, source)));
			
			this.requestBody = new UrlEncodedFormEntity(paramPairs);
			this.logoutUrl = baseUrl + "/app/iwifi/offline_wifi.json";
			
			execute(httpClient, logoutUrl, Constants.CONTENT_TYPE, requestBody);
			String requestResult = HttpResult.getBody();
			
			Log.v(PORTAL_TAG, "Http Request:\n" + logoutUrl);
			Log.v(PORTAL_TAG, "HTTP Response:\n" + requestResult);
			
			if (handleLogoutResponse(requestResult)) {
				Log.i(PORTAL_TAG, "Logout success!");
				return ResultCode.Success;
			}
			Log.i(PORTAL_TAG, "Logout error: " + lastResult);
		} catch (Throwable ignore) {
			
		}
		return ResultCode.Failed;
	}

	/**
	 * Builds query parameters from the mac and token kept by the last login. It returns "" if
	 * building throws.
	 */
	@Override
	public final String getRedirectUrl() {
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		paramPairs.add(new BasicNameValuePair("mac", macAddress));
		paramPairs.add(new BasicNameValuePair("token", token));
		
		String result = "";
		try {
			result = HttpUtils.buildParams(paramPairs);
		} catch (Throwable ignore) {	
		}
		return result;
	}
}
