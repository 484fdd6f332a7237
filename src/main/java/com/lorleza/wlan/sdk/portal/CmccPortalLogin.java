package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.connection.SdkManager;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ReportManager;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class CmccPortalLogin extends PortalBase implements LoginHandler {

    private static CmccPortalLogin instance = null;
    private HttpClient              httpClient;

    private String                  loginUrl;
    private UrlEncodedFormEntity    loginEntity;
    private String                  username;
    private String                  password;
    private String                  acName;
    private String                  actionBody;

    private Pattern                 statusPattern;
    private Pattern                 formPattern;
    private Pattern                 inputPattern;
    private Pattern                 loginResPattern;
    private Pattern                 offlineResPattern;

    private CmccPortalLogin() {
        httpClient = null;
        loginUrl = null;
        loginEntity = null;
        username = "";
        password = "";
        acName = "";
        actionBody = "";
        statusPattern = null;
        formPattern = null;
        inputPattern = null;
        loginResPattern = null;
        offlineResPattern = null;
        try {
            statusPattern = Pattern.compile("cmcccs|(login|offline|applypwd_res)", 2);
            formPattern = Pattern.compile("<form.*?name=\"loginform\".*?action=\"(.*?)\".*?>(.*?)</form>", 34);
            inputPattern = Pattern.compile("<input.*?name=\"(.*?)\".*?value=\"(.*?)\".*?>", 34);
            loginResPattern = Pattern.compile("cmcccs\\|login_res\\|(.*?)\\|", 2);
            offlineResPattern = Pattern.compile("cmcccs\\|offline_res\\|(.*?)\\|", 2);
            httpClient = createHttpClient(PortalBase.getInstance().getUserAgent(1), true);
        } catch (Throwable t) {
            // Do nothing
        }
    }

    /**
     * 返回中国移动认证的单例.
     * 
     * @return 中国移动认证实例
     */
    public static CmccPortalLogin loadConfig() {
        if (instance == null) {
            synchronized (CmccPortalLogin.class) {
                if (instance == null) {
                    instance = new CmccPortalLogin();
                }
            }
        }
        return instance;
    }

    private boolean parseLoginForm(String page) throws UnsupportedEncodingException {
        Matcher formMatcher = formPattern.matcher(page);
        if (formMatcher.find()) {
            loginUrl = formMatcher.group(1);
            ArrayList<BasicNameValuePair> nvpList = new ArrayList<BasicNameValuePair>();
            Matcher inputMatcher = inputPattern.matcher(formMatcher.group(2));
            while (inputMatcher.find()) {
                String key = inputMatcher.group(1);
                String value = inputMatcher.group(2);
                nvpList.add(new BasicNameValuePair(key, value));
            }
            loginEntity = new UrlEncodedFormEntity(nvpList);
            return true;
        } else {
            return false;
        }
    }

    private static int parseCode(String body) {
        int code = -1;
        if (body != null) {
            try {
                code = Integer.parseInt(body);
            } catch (NumberFormatException e) {
                // Do nothing
            }
        }
        return code;
    }

    @Override
    public ResultCode process(String input) {
        return processInput(input);
    }

    @Override
    public ResultCode login(String username, String password, LoginType loginType) {
        this.username = username;
        this.password = password;
        try {
            PortalResponse portalResponse = checkPortalAgainst(httpClient, PortalBase.probeUrl, PortalBase.probeHosts);
            if (!portalResponse.needLogin) {
                Log.i("WLANSDK", "AlreadyLogin");
                return ResultCode.AlreadyLogin;
            }
            String portalPage = portalResponse.location;
            if (statusPattern.matcher(portalPage).find()) {
                boolean parseCmccPortal = false;
                Matcher formMatcher = formPattern.matcher(portalPage);
                if (formMatcher.find()) {
                    loginUrl = formMatcher.group(1);
                    ArrayList<BasicNameValuePair> nvpList = new ArrayList<BasicNameValuePair>();
                    Matcher inputMatcher = inputPattern.matcher(formMatcher.group(2));
                    nvpList.add(new BasicNameValuePair("USER", this.username));
                    nvpList.add(new BasicNameValuePair("PWD", this.password));
                    nvpList.add(new BasicNameValuePair("pwdtype", "1"));
                    nvpList.add(new BasicNameValuePair("authen", "1"));
                    nvpList.add(new BasicNameValuePair("clienttype", "UE,Android,1.0"));
                    while (inputMatcher.find()) {
                        String key = inputMatcher.group(1);
                        String value = inputMatcher.group(2);
                        if (!key.equals("USER") && !key.equals("PWD") && !key.equals("pwdtype") && !key.equals("authen")
                                && !key.equals("forceflag") && !key.equals("clienttype")) {
                            if (key.equals("wlanacssid")) {
                                parseCmccPortal = true;
                            }
                            if (key.equals("wlanacname")) {
                                acName = value;
                                SdkManager.getInstance().setToken(value);
                            }
                            nvpList.add(new BasicNameValuePair(key, value));
                        }
                    }
                    if (!parseCmccPortal) {
                        nvpList.add(new BasicNameValuePair("wlanacssid", SdkManager.getInstance().getCurrentSsid()));
                    }
                    loginEntity = new UrlEncodedFormEntity(nvpList);
                    parseCmccPortal = true;
                } else {
                    parseCmccPortal = false;
                }
                if (parseCmccPortal) {
                    String loginUrl = this.loginUrl;
                    submitForm(httpClient, loginUrl, Constants.FORM_REQUEST, loginEntity);
                    String body = HttpResult.getBody();
                    Matcher bodyMatcher = loginResPattern.matcher(body);
                    if (bodyMatcher.find()) {
                        int code = parseCode(bodyMatcher.group(1));
                        if (code == 0) {
                            parseLoginForm(body);
                            actionBody = body;

                            ReportManager.getInstance().reportLogin(System.currentTimeMillis(), ResultCode.Success,
                                    DeviceInfo.getInstance().getReportInfo(), acName, username, loginType, loginUrl, code, false);
                            return ResultCode.Success;
                        } else {
                            ReportManager.getInstance().reportLogin(System.currentTimeMillis(), ResultCode.AccountError,
                                    DeviceInfo.getInstance().getReportInfo(), acName, username, loginType, loginUrl, code, false);
                            return ResultCode.AccountError;
                        }
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            return ResultCode.PortalTimeout;
        } catch (Throwable e) {
            // Do nothing
        }
        return ResultCode.PortalLoginFailed;
    }

    @Override
    public String getRedirectUrl() {
        String str = "";
        ArrayList<BasicNameValuePair> nvList = new ArrayList<BasicNameValuePair>();
        nvList.add(new BasicNameValuePair("acName", acName));
        nvList.add(new BasicNameValuePair("username", username));
        nvList.add(new BasicNameValuePair("actionBody", actionBody));
        nvList.add(new BasicNameValuePair("actionUrl", loginUrl));
        try {
            str = HttpUtils.readStream(new UrlEncodedFormEntity(nvList).getContent()).replace("%3A", ":");
        } catch (Throwable t) {
        }
        return str;
    }

    @Override
    public ResultCode checkAccess() {
        try {
            HashMap<String, String> portalParams = PortalBase.getInstance().getPortalParams(
                    DeviceInfo.getInstance().getPortalKey(), DeviceInfo.getInstance().getPortalSubKey());
            String portalPage = portalParams.containsKey("actionBody") ? portalParams.get("actionBody") : "";
            Matcher formMatcher = formPattern.matcher(portalPage);
            if (formMatcher.find()) {
                loginUrl = formMatcher.group(1);
                ArrayList<BasicNameValuePair> nvpList = new ArrayList<BasicNameValuePair>();
                Matcher inputMatcher = inputPattern.matcher(formMatcher.group(2));
                while (inputMatcher.find()) {
                    String key = inputMatcher.group(1);
                    String value = inputMatcher.group(2);
                    nvpList.add(new BasicNameValuePair(key, value));
                }
                loginEntity = new UrlEncodedFormEntity(nvpList);
            }
            loginUrl = !HttpUtils.isEmpty(loginUrl)
                    ? portalParams.containsKey("actionUrl") ? portalParams.get("actionUrl") : "" : loginUrl;
            if (loginUrl != null && loginEntity != null) {
                submitForm(httpClient, loginUrl, Constants.FORM_REQUEST, loginEntity);
                String body = HttpResult.getBody();
                Matcher bodyMatcher = offlineResPattern.matcher(body);
                if (bodyMatcher.find() && parseCode(bodyMatcher.group(1)) == 0) {
                    return ResultCode.Success;
                }
            }
        } catch (Throwable t) {
            // Do nothing
        }
        return ResultCode.Failed;
    }

}
