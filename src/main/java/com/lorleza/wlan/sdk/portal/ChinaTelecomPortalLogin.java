/*
 * Logs a device into a captive portal whose probe page carries a LoginURL tag, and logs it out
 * again. login probes through checkPortalAgainst, takes the login address from the page with a
 * regex, and posts a fixed form holding the caller's credentials. It then reads the ResponseCode
 * and MessageType tags of the reply, and on success swaps loginUrl for the logoff address when the
 * reply gives one. getRedirectUrl and logout reuse that loginUrl field, so on this singleton they
 * depend on login having run first. logout falls back to the stored actionUrl portal parameter
 * when loginUrl is empty.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ReportManager;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ChinaTelecomPortalLogin extends PortalLoginManager implements LoginHandler {

    private static ChinaTelecomPortalLogin instance = null;
    private HttpClient                     httpClient;
    /**
     * Starts as the login address from the probe page. After a successful login it holds the
     * logoff address when the reply has one, and logout then requests it.
     */
    private String                         loginUrl;
    private UrlEncodedFormEntity           loginEntity;
    private String                         username;
    private String                         password;
    private Pattern                        loginUrlPattern;
    private Pattern                        logoffUrlPattern;
    private Pattern                        responseCodePattern;
    private Pattern                        messageTypePattern;

    private ChinaTelecomPortalLogin() {
        httpClient = null;
        loginUrl = null;
        loginEntity = null;
        username = "";
        password = "";
        loginUrlPattern = null;
        logoffUrlPattern = null;
        responseCodePattern = null;
        messageTypePattern = null;
        // Each pattern lazily captures the text between the first pair of its tags. Without
        // DOTALL, the captured text cannot span a line break.
        loginUrlPattern = Pattern.compile("<LoginURL>(.*?)</LoginURL>");
        logoffUrlPattern = Pattern.compile("<LogoffURL>(.*?)</LogoffURL>");
        responseCodePattern = Pattern.compile("<ResponseCode>(.*?)</ResponseCode>");
        messageTypePattern = Pattern.compile("<MessageType>(.*?)</MessageType>");
        // Created once here and reused by login and logout for the whole life of the singleton.
        httpClient = createHttpClient(PortalLoginManager.getInstance().getUserAgent(2), true);
    }

    /**
     * 返回中国电信认证的单例.
     * 
     * @return 中国电信认证实例
     */
    public static ChinaTelecomPortalLogin getInstance() {
        // The unlocked check avoids taking the lock on every call; the second check inside the
        // lock stops two racing first callers from each building an instance.
        if (instance == null) {
            synchronized (ChinaTelecomPortalLogin.class) {
                if (instance == null) {
                    instance = new ChinaTelecomPortalLogin();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the fixed realm suffix only when the name has no @. For example, "user1" gains the
     * suffix, while "user1@x" is returned unchanged.
     */
    private static String appendDomain(String username) {
        String usernameCopy = username;
        if (!usernameCopy.contains("@")) {
            usernameCopy = (new StringBuilder(String.valueOf(usernameCopy))).append("@wlan.sck.chntel.com").toString();
        }
        return usernameCopy;
    }

    @Override
    public ResultCode checkLoginStatus(String input) {
        return queryStatus(input);
    }

    @Override
    public ResultCode login(String username, String password, LoginType loginType) {
        boolean flag;
        // The credentials are kept in fields because getRedirectUrl rebuilds the user name from
        // them later.
        this.username = username;
        this.password = password;
        try {
            // If no portal intercepts the probe, AlreadyLogin is returned and loginUrl and
            // loginEntity keep their earlier values.
            PortalResponse portalResponse = checkPortalAgainst(httpClient, PortalLoginManager.probeUrl, PortalLoginManager.probeHosts);
            if (!portalResponse.needLogin) {
                Log.i("WLANSDK", "AlreadyLogin");
                return ResultCode.AlreadyLogin;
            }
            String body = portalResponse.page;
            // A page without the LoginURL tag, or whose tag is not closed on the same line, falls
            // through to PortalLoginFailed.
            if (body.contains("<LoginURL>")) {
                Matcher matcher = loginUrlPattern.matcher(body);
                if (matcher.find()) {
                    loginUrl = matcher.group(1);
                    // Every field is fixed except the user name, which appendDomain completes, and
                    // the password; no inputs are read from the portal page.
                    ArrayList<BasicNameValuePair> arraylist = new ArrayList<BasicNameValuePair>();
                    arraylist.add(new BasicNameValuePair("button", "Login"));
                    arraylist.add(new BasicNameValuePair("FNAME", "0"));
                    arraylist.add(new BasicNameValuePair("OriginatingServer", "http://www.akazam.com"));
                    arraylist.add(new BasicNameValuePair("UserName", appendDomain(this.username)));
                    arraylist.add(new BasicNameValuePair("Password", this.password));
                    loginEntity = new UrlEncodedFormEntity(arraylist);
                    flag = true;
                } else {
                    flag = false;
                }
                if (flag) {
                    // The reply is not taken from execute's return value; its body is read back
                    // through the static HttpResult.getBody.
                    execute(httpClient, loginUrl, Constants.METHOD_POST, loginEntity);
                    String loginReply = HttpResult.getBody();
                    Matcher responseCodeMatcher = responseCodePattern.matcher(loginReply);
                    Matcher messageTypeMatcher = messageTypePattern.matcher(loginReply);
                    // Both tags must be found, or the method ends with PortalLoginFailed. A
                    // non-numeric tag value throws NumberFormatException, which is caught below
                    // and gives the same result.
                    if (responseCodeMatcher.find() && messageTypeMatcher.find()) {
                        int responseCode = Integer.valueOf(responseCodeMatcher.group(1));
                        int messageType = Integer.valueOf(messageTypeMatcher.group(1));

                        // Only MessageType 120 with ResponseCode 50, or MessageType 130 with
                        // ResponseCode 150, count as success. For example, 120 with 150 fails both
                        // checks and is reported as AccountError with code 150.
                        if (messageType != 120 || responseCode != 50) {
                            if (messageType != 130 || responseCode != 150) {
                                ReportManager.getInstance().reportLogin(System.currentTimeMillis(),
                                        ResultCode.AccountError, DeviceInfo.getInstance().getSsid(), null, username, loginType,
                                        loginUrl, responseCode, true);
                                return ResultCode.AccountError;
                            }
                        }
                        // The logoff address overwrites loginUrl, so later getRedirectUrl and
                        // logout calls see it. Without a LogoffURL tag, the login address stays in
                        // the field.
                        matcher = logoffUrlPattern.matcher(loginReply);
                        if (matcher.find()) {
                            loginUrl = matcher.group(1);
                            if (loginUrl.startsWith("?")) {
                                loginUrl = "https://portal.wifi.189.cn/logoff";
                            }
                        }
                        ReportManager.getInstance().reportLogin(System.currentTimeMillis(), ResultCode.Success,
                                DeviceInfo.getInstance().getSsid(), null, username, loginType, loginUrl, responseCode, true);
                        return ResultCode.Success;
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            return ResultCode.PortalTimeout;
        } catch (Throwable t) {
            // Do nothing
        }
        return ResultCode.PortalLoginFailed;
    }

    @Override
    public String getRedirectUrl() {
        // Returns the form encoding of username and actionUrl, with %3A turned back into colons.
        // It returns "" if building or reading the entity throws.
        String result = "";
        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("username", appendDomain(username)));
        list.add(new BasicNameValuePair("actionUrl", loginUrl));
        try {
            result = HttpUtils.readStream(new UrlEncodedFormEntity(list).getContent()).replace("%3A", ":");
        } catch (Throwable t) {
        }
        return result;
    }

    @Override
    public ResultCode logout() {
        try {
            HashMap<String, String> portalParams = PortalLoginManager.getInstance().getPortalParams(
                    DeviceInfo.getInstance().getSsid(), DeviceInfo.getInstance().getBssid());
            // The stored actionUrl for the current SSID and BSSID is used only when this instance
            // has no loginUrl; when none is stored, the address becomes "".
            loginUrl = HttpUtils.isEmpty(loginUrl)
                    ? portalParams.containsKey("actionUrl") ? portalParams.get("actionUrl") : "" : loginUrl;
            // Logout is a plain GET to that address. The reply is judged by the same two tag pairs
            // that login accepts.
            execute(httpClient, loginUrl, Constants.METHOD_GET);
            String body = HttpResult.getBody();
            Matcher responseCodeMatcher = responseCodePattern.matcher(body);
            Matcher messageTypeMatcher = messageTypePattern.matcher(body);
            if (responseCodeMatcher.find() && messageTypeMatcher.find()) {
                int responseCode = Integer.valueOf(responseCodeMatcher.group(1));
                int messageType = Integer.valueOf(messageTypeMatcher.group(1));
                if (messageType == 130 && responseCode == 150 || messageType == 120 && responseCode == 50) {
                    Log.i("WLANSDK", "Logout success!");
                    return ResultCode.Success;
                }
            }
        } catch (Throwable t) {
            // Do nothing
        }
        return ResultCode.Failed;
    }

}
