/*
 * Logs into a captive portal that advertises its endpoints in XML-like tags inside the intercepted
 * page. login probes the network, extracts the LoginURL, posts a fixed form with the credentials,
 * and reads the ResponseCode of the reply. On code 50 it replaces loginUrl with the LogoffURL, so
 * logout can later GET that URL and expect code 150. Credentials and loginUrl live on the single
 * shared instance, and getRedirectUrl encodes the user name and current loginUrl as a query
 * string. When no URL is stored, logout falls back to the saved portal parameters for the current
 * SSID and BSSID.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ReportManager;

public class PortalLoginClient extends PortalLoginManager implements LoginHandler {
    private static PortalLoginClient instance = null;
    private HttpClient httpClient = null;
    /**
     * Holds the login endpoint once parsed, then the logoff endpoint after a successful login;
     * logout and getRedirectUrl both read it.
     */
    private String loginUrl = null;
    private UrlEncodedFormEntity loginForm = null;
    private String userName = "";
    private String password = "";
    private Pattern loginUrlPattern = null;
    private Pattern logoffUrlPattern = null;
    private Pattern responseCodePattern = null;
    private Pattern logoutResponsePattern = null;

    private PortalLoginClient() {
        // Non-greedy groups stop at the first closing tag, so a page with
        // "<LoginURL>a</LoginURL><LoginURL>b</LoginURL>" yields "a" on the first find.
        loginUrlPattern = Pattern.compile("<LoginURL>(.*?)</LoginURL>");
        logoffUrlPattern = Pattern.compile("<LogoffURL>(.*?)</LogoffURL>");
        responseCodePattern = Pattern.compile("<ResponseCode>(.*?)</ResponseCode>");
        logoutResponsePattern = Pattern.compile("<ResponseCode>(.*?)</ResponseCode>");
        httpClient = this.createHttpClient(getUserAgent(25), true);
    }

    public static PortalLoginClient getInstance() {
        if (instance == null) {
            synchronized (PortalLoginClient.class) {
                if (instance == null) {
                    instance = new PortalLoginClient();
                }
            }
        }
        return instance;
    }

    private static String normalizeUserName(final String userName) {
        // Names that already contain "@" are returned as given; only names without it go through
        // the concatenation.
        if (!userName.contains("@")) {
            return userName + "";
        }
        return userName;
    }

    @Override
    public final ResultCode checkLoginStatus(final String userName) {
        return this.queryStatus(userName);
    }

    @Override
    public final ResultCode login(final String userName, final String password, final LoginType type) {
        // Stored before the probe, so getRedirectUrl sees the latest user name even when this
        // login fails.
        this.userName = userName;
        this.password = password;
        try {
            final PortalResponse response = this.checkPortalAgainst(httpClient, PortalLoginManager.probeUrl, PortalLoginManager.probeHosts);
            if (!response.needLogin) {
                Log.i("WLANSDK", "AlreadyLogin");
                return ResultCode.AlreadyLogin;
            }
            String page = response.page;
            // A page without a LoginURL tag skips every request and ends in PortalLoginFailed.
            if (page.contains("<LoginURL>")) {
                boolean isParsed = false;
                final Matcher matcher = this.loginUrlPattern.matcher(page);
                if (matcher.find()) {
                    loginUrl = matcher.group(1);
                    // Every field except UserName and Password is fixed; the form entity
                    // URL-encodes all pairs for the POST body.
                    final List<NameValuePair> loginParams = new ArrayList();
                    loginParams.add(new BasicNameValuePair("button", "Login"));
                    loginParams.add(new BasicNameValuePair("FNAME", "0"));
                    loginParams.add(new BasicNameValuePair("OriginatingServer", "original+server+GET+URL"));
                    loginParams.add(new BasicNameValuePair("UserName", normalizeUserName(userName)));
                    loginParams.add(new BasicNameValuePair("Password", password));
                    loginForm = new UrlEncodedFormEntity(loginParams);
                    isParsed = true;
                }
                if (isParsed) {
                    this.execute(httpClient, loginUrl, Constants.METHOD_POST, loginForm);
                    String body = HttpResult.getBody();
                    Matcher responseCodeMatcher = responseCodePattern.matcher(body);
                    if (responseCodeMatcher.find()) {
                    	// A non-numeric code makes Integer.valueOf throw, which the catch below
                    	// turns into PortalLoginFailed.
                    	int responseCode = Integer.valueOf(responseCodeMatcher.group(1));
                    	// 50 means the portal accepted the credentials
                    	if (responseCode == 50) {
                    		Matcher logoffUrlMatcher = logoffUrlPattern.matcher(body);
                    		// If the reply has no LogoffURL, loginUrl stays the login endpoint,
                    		// and logout will request that instead.
                    		if (logoffUrlMatcher.find()) {
                                this.loginUrl = logoffUrlMatcher.group(1);
                            }
                            // The reported URL is the logoff URL when one was found.
                            ReportManager.getInstance().reportLogin(System.currentTimeMillis(), ResultCode.Success,
                            		DeviceInfo.getInstance().getMacAddress(), null, userName, type, loginUrl, responseCode, true);
                    		return ResultCode.Success;
                    	}else {
                    		ReportManager.getInstance().reportLogin(System.currentTimeMillis(), ResultCode.AccountError,
                            		DeviceInfo.getInstance().getMacAddress(), null, userName, type, loginUrl, responseCode, true);
                    		return ResultCode.AccountError;
						}
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            return ResultCode.PortalTimeout;
        } catch (Throwable e2) {}
        // Also reached when the reply has no ResponseCode tag.
        return ResultCode.PortalLoginFailed;
    }

    @Override
    public final ResultCode logout() {
        try {
        	HashMap<String, String> params = PortalLoginManager.getInstance().getPortalParams(DeviceInfo.getInstance().getSsid(), DeviceInfo.getInstance().getBssid());
        	// A stored URL wins; if it is empty, the saved "portalUrl" parameter is used instead.
        	loginUrl = HttpUtils.isEmpty(loginUrl) ? (params.containsKey("portalUrl") ? params.get("portalUrl") : "") : loginUrl; 
        	execute(httpClient, loginUrl, Constants.METHOD_GET);
            String body = HttpResult.getBody();
            Matcher matcher = logoutResponsePattern.matcher(body);
            // Only code 150 counts as logout success; any other code, a missing tag, or any
            // exception gives Failed.
            if (matcher.find() && Integer.valueOf(matcher.group(1)) == 150) {
            	Log.i("WLANSDK", "Logout success!");
                return ResultCode.Success;
            }
        } catch (Throwable e) {}
        return ResultCode.Failed;
    }

    @Override
    public final String getRedirectUrl() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", normalizeUserName(userName)));
        params.add(new BasicNameValuePair("portalUrl", loginUrl));
        String encodeParams = "";
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
            // The form entity is used only to URL-encode the pairs into
            // "username=...&portalUrl=..."; any failure returns the empty string.
            encodeParams = HttpUtils.readStream(entity.getContent());
            encodeParams = encodeParams.replace("", ":");
        } catch (Throwable e) {}
        return encodeParams;
    }

}
