/*
 * Logs a device into and out of a captive portal using one of two protocols, chosen from the probe
 * page. If the page mentions portal.jhtml, the iWifi path reads a form for brasIp, nasportId and
 * mac, posts a signed form to a fixed JSON endpoint, and keeps the returned token. Otherwise the
 * text protocol copies the inputs of the page's loginform, adds the credentials, posts them, and
 * reads a pipe-delimited login_res code. login sets iwifiPage, which getRedirectUrl and logout
 * read, so both follow the path of the last login on this singleton. URLs, form entities, mac and
 * token carry state between these calls.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.connection.SdkManager;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ReportManager;

import java.io.UnsupportedEncodingException;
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

public class CmccPortalLogin extends PortalLoginManager implements LoginHandler {

    private static CmccPortalLogin instance = null;
    private HttpClient              httpClient;

    /**
     * Action of the text-protocol form. After a successful login it becomes the action of the
     * loginform in the reply, if the reply has one.
     */
    private String                  loginUrl;
    /**
     * Form most recently built by login, parseLoginForm or logout. logout posts it when the stored
     * actionBody contains no loginform.
     */
    private UrlEncodedFormEntity    loginEntity;
    private String                  username;
    private String                  password;
    /**
     * Value of the page's wlanacname input. It is also handed to SdkManager.setToken, sent in
     * reports and passed out by getRedirectUrl.
     */
    private String                  acName;
    /**
     * Whole reply of a successful text-protocol login. getRedirectUrl sends it under the same key
     * that logout reads from the stored portal parameters.
     */
    private String                  actionBody;

    private Pattern                 statusPattern;
    private Pattern                 formPattern;
    private Pattern                 inputPattern;
    private Pattern                 loginResPattern;
    private Pattern                 offlineResPattern;

    /**
     * The iWifi-style JSON login, taken when the portal page names portal.jhtml; the CMCC text
     * protocol otherwise.
     */
    private boolean iwifiPage = false;
    /**
     * Decoded once at class load; it is always the last segment of the string that buildSign
     * signs.
     */
    private static final String signSalt = CryptoUtils.decode(new byte[] {
        -71, 21, -67, 56, 29, 48, 48, -104 ,-109, -42});
    private static final String PORTAL_TAG = "WLANPORTAL-iWifi";

    private HttpClient iwifiClient = null;
    /**
     * Holds the portal form action, then the online_wifi address for the login post, then the
     * offline_wifi address once logoutIwifi runs. It serves both the login and the logout posts.
     */
    private String logoutUrl = null;
    /**
     * Signed form for the next iWifi post. parseIwifiForm and logoutIwifi each rebuild it.
     */
    private StringEntity requestBody = null;
    private String baseUrl = "";
    private String macAddress = "";
    /**
     * Set only from a successful login reply. logoutIwifi falls back to it, and
     * getRedirectUrlIwifi passes it out.
     */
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
    private Pattern iwifiFormPattern = null;
    private Pattern iwifiInputPattern = null;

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
        // A throw in this block is swallowed, so every field assigned after the failing line stays
        // null. Later calls then fail inside their own catch blocks.
        try {
            // The alternation sits at the top level, so a page containing only the word login,
            // offline or applypwd_res also passes.
            statusPattern = Pattern.compile("cmcccs|(login|offline|applypwd_res)", Pattern.CASE_INSENSITIVE);
            // Group 1 is the action of the form named loginform and group 2 is its body. DOTALL
            // lets the match cross line breaks.
            formPattern = Pattern.compile("<form.*?name=\"loginform\".*?action=\"(.*?)\".*?>(.*?)</form>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            inputPattern = Pattern.compile("<input.*?name=\"(.*?)\".*?value=\"(.*?)\".*?>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            // Captures the text between login_res| and the next pipe. For example,
            // "cmcccs|login_res|0|" yields "0".
            loginResPattern = Pattern.compile("cmcccs\\|login_res\\|(.*?)\\|", Pattern.CASE_INSENSITIVE);
            offlineResPattern = Pattern.compile("cmcccs\\|offline_res\\|(.*?)\\|", Pattern.CASE_INSENSITIVE);
            // Used only by the text-protocol login and logout; the iWifi path uses iwifiClient.
            httpClient = createHttpClient(PortalLoginManager.getInstance().getUserAgent(1), true);
            // Group 1 is an action ending in wifiPortal/portal.jhtml and group 2 is the form body.
            // Without DOTALL, the form tag must not span a line break to match.
            String formKeyword = "<form.*?name=.*?action=\"(.*?wifiPortal/portal.jhtml)\".*?>(.*?)</form>";
            iwifiFormPattern = Pattern.compile(formKeyword, Pattern.CASE_INSENSITIVE);
            // The name attribute must come before value, and both must be double-quoted.
            iwifiInputPattern = Pattern.compile("<input.*?name=\"(.*?)\".*?value=\"(.*?)\".*?>", Pattern.CASE_INSENSITIVE);
            iwifiClient = createHttpClient(Constants.USER_AGENT, false);
        } catch (Throwable t) {
            // Do nothing
        }
    }

    /**
     * 返回中国移动认证的单例.
     * 
     * @return 中国移动认证实例
     */
    public static CmccPortalLogin getInstance() {
        // The unlocked check avoids taking the lock on every call; the second check inside the
        // lock keeps racing first callers from building two instances.
        if (instance == null) {
            synchronized (CmccPortalLogin.class) {
                if (instance == null) {
                    instance = new CmccPortalLogin();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces loginUrl and loginEntity with the action and all inputs of the first loginform in
     * the page, and returns true even when that form has no inputs. With no form, it returns false
     * and leaves both fields as they were.
     */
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

    /**
     * Returns -1 for null or non-numeric text. For example, "0" gives 0, but " 0" gives -1 because
     * parseInt does not trim.
     */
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

    /**
     * Maps a server code to a PortalErrorCode. Only 200 is Success.
     */
    private static PortalErrorCode toPortalErrorCode(int i) {
        PortalErrorCode result = PortalErrorCode.Failed;
        if (i == 200) {
            result = PortalErrorCode.Success;
        } else {
            switch (i) {
            // Unlisted codes, including 999 from parseIwifiCode, share the Failed branch with 0.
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
        // The string is turned into bytes with the platform default charset. It includes the
        // device's current IP address, so a sign built for one IP covers only that IP.
        return CryptoUtils.sign(signSource.getBytes(), Constants.SIGN_KEY);
    }

    /**
     * Returns true only when the first matching form has brasIp, nasportId and mac inputs. Any
     * exception returns false, leaving logoutUrl at the form action.
     */
    private boolean parseIwifiForm(String htmlCode) {
        try {
            Matcher formMatcher = iwifiFormPattern.matcher(htmlCode);

            // Only the first form whose action ends in wifiPortal/portal.jhtml is examined; later
            // matching forms are never tried.
            if (formMatcher.find()) {
                // Assigned before the inputs are checked, so a form that lacks required inputs
                // still changes logoutUrl even though false is returned.
                this.logoutUrl = formMatcher.group(1);
                List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
                Matcher inputMatcher = iwifiInputPattern.matcher(formMatcher.group(2));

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

                // For example, a form with mac and brasIp but no nasportId returns false and
                // leaves requestBody and baseUrl from any earlier call.
                if(hasBrasIp && hasNasportId && hasMac) {
                    this.baseUrl = "http://api.iwififree.com:8010/wifiPortal";
                    // logoutUrl now holds the login endpoint; logout later overwrites it with
                    // the logout endpoint.
                    this.logoutUrl = baseUrl + "/app/iwifi/online_wifi.json"; //loginUrl

                    // The fixed client fields, the upper-cased mac, the current IP and an
                    // online_wifi sign follow the form's own inputs.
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
    private static int parseIwifiCode(String requestResult) {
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
            int code = parseIwifiCode(requestResult);
            // lastResult is updated before the check, so callers can log the mapped reason when a
            // login fails.
            lastResult = toPortalErrorCode(code);
            if (lastResult == PortalErrorCode.Success) {
                JSONObject json = HttpUtils.parseJson(requestResult);
                this.token = json.getString("token");
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Stores the mapped code in lastResult and returns true only when the reply's code is 200.
     */
    private boolean handleLogoutResponse(String requestResult) {
        try {
            int code = parseIwifiCode(requestResult);
            lastResult = toPortalErrorCode(code);
            if (lastResult == PortalErrorCode.Success) {
                return true;
            }
        } catch (Throwable ignore) {

        }
        return false;
    }

    /**
     * Logs in on an iWifi portal page that login has probed.
     */
    private ResultCode loginIwifi(PortalResponse response) {
        ResultCode result = ResultCode.Failed;
        try {
            String htmlCode = response.page;
            // indexOf > 0 ignores a match at index 0. Only a 200 page whose form parses is posted;
            // anything else fails here rather than post logoutUrl and requestBody of an earlier call.
            if ((response.statusCode != 200) || (htmlCode.indexOf("portal.jhtml") <= 0)
                || !parseIwifiForm(htmlCode)) {
                result = ResultCode.PortalLoginFailed;
                Log.i(PORTAL_TAG, "Can't get redirect url!");
                return result;
            }

            // The post goes to logoutUrl, which parseIwifiForm has just set to the online_wifi
            // endpoint, and carries the signed body it built.
            execute(iwifiClient, logoutUrl, Constants.METHOD_POST, requestBody);
            // A 200 reply without a token string also lands here as PortalLoginFailed, while
            // lastResult says Success.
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
    private ResultCode logoutIwifi() {
        try {
            // Without a prior successful form parse, the fixed portal base is used.
            if (baseUrl == null || baseUrl == "") {
                baseUrl = "http://api.iwififree.com:8010/wifiPortal";
            }

            // Parameters stored for the current SSID and BSSID let logout work even when this
            // instance did not perform the login.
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
            // The sign uses offline_wifi as its action, so a sign built for login cannot be reused
            // here.
            paramPairs.add(new BasicNameValuePair("sign", buildSign("offline_wifi", appKey, platform, mobile, source)));

            this.requestBody = new UrlEncodedFormEntity(paramPairs);
            this.logoutUrl = baseUrl + "/app/iwifi/offline_wifi.json";

            // The reply body is read back through the static HttpResult.getBody, as on every path
            // in this class.
            execute(iwifiClient, logoutUrl, Constants.METHOD_POST, requestBody);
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
    private String getRedirectUrlIwifi() {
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

    @Override
    public ResultCode checkLoginStatus(String input) {
        return queryStatus(input);
    }

    @Override
    public ResultCode login(String username, String password, LoginType loginType) {
        // The credentials are kept for the text-protocol form and for getRedirectUrl; the iWifi
        // path does not use them.
        this.username = username;
        this.password = password;
        try {
            // If no portal intercepts, AlreadyLogin is returned and iwifiPage keeps the value from
            // the previous login.
            PortalResponse portalResponse = checkPortalAgainst(httpClient, PortalLoginManager.probeUrl, PortalLoginManager.probeHosts);
            if (!portalResponse.needLogin) {
                Log.i("WLANSDK", "AlreadyLogin");
                return ResultCode.AlreadyLogin;
            }
            String portalPage = portalResponse.page;
            // Set again on every probe that needs a login, so a later text-protocol page switches
            // getRedirectUrl and logout back to that protocol.
            iwifiPage = portalPage.indexOf("portal.jhtml") > 0;
            if (iwifiPage) {
                return loginIwifi(portalResponse);
            }
            // A page that fails this gate, or has no loginform, ends as PortalLoginFailed.
            if (statusPattern.matcher(portalPage).find()) {
                boolean parseCmccPortal = false;
                Matcher formMatcher = formPattern.matcher(portalPage);
                if (formMatcher.find()) {
                    loginUrl = formMatcher.group(1);
                    ArrayList<BasicNameValuePair> nvpList = new ArrayList<BasicNameValuePair>();
                    Matcher inputMatcher = inputPattern.matcher(formMatcher.group(2));
                    // Credentials and fixed fields go first. Page inputs with the same names, and
                    // forceflag, are skipped below so the page cannot duplicate or override them.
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
                    // When the page has no wlanacssid input, the current SSID from SdkManager is
                    // sent in its place.
                    if (!parseCmccPortal) {
                        nvpList.add(new BasicNameValuePair("wlanacssid", SdkManager.getInstance().getCurrentSsid()));
                    }
                    loginEntity = new UrlEncodedFormEntity(nvpList);
                    // From here the flag means the form was found and built, not that wlanacssid
                    // was present.
                    parseCmccPortal = true;
                } else {
                    parseCmccPortal = false;
                }
                if (parseCmccPortal) {
                    // The local copy is taken before parseLoginForm can change the field, so the
                    // report names the address that was actually posted.
                    String loginUrl = this.loginUrl;
                    execute(httpClient, loginUrl, Constants.METHOD_POST, loginEntity);
                    String body = HttpResult.getBody();
                    Matcher bodyMatcher = loginResPattern.matcher(body);
                    // A reply without a login_res segment ends as PortalLoginFailed.
                    if (bodyMatcher.find()) {
                        int code = parseCode(bodyMatcher.group(1));
                        // Only 0 is success. For example, "cmcccs|login_res|3|" gives 3 and
                        // "cmcccs|login_res|x|" gives -1, and both report AccountError.
                        if (code == 0) {
                            // Its return value is ignored. If the reply has a loginform, that
                            // form's action and inputs become the ones logout posts; otherwise the
                            // posted ones stay.
                            parseLoginForm(body);
                            actionBody = body;

                            ReportManager.getInstance().reportLogin(System.currentTimeMillis(), ResultCode.Success,
                                    DeviceInfo.getInstance().getSsid(), acName, username, loginType, loginUrl, code, false);
                            return ResultCode.Success;
                        } else {
                            ReportManager.getInstance().reportLogin(System.currentTimeMillis(), ResultCode.AccountError,
                                    DeviceInfo.getInstance().getSsid(), acName, username, loginType, loginUrl, code, false);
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
        if (iwifiPage) {
            return getRedirectUrlIwifi();
        }
        // For the text protocol, returns the form encoding of acName, username, actionBody and
        // actionUrl with colons restored, or "" if encoding throws.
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
    public ResultCode logout() {
        if (iwifiPage) {
            return logoutIwifi();
        }
        try {
            HashMap<String, String> portalParams = PortalLoginManager.getInstance().getPortalParams(
                    DeviceInfo.getInstance().getSsid(), DeviceInfo.getInstance().getBssid());
            // The stored actionBody is preferred. When it has no loginform, the loginUrl and
            // loginEntity left by this instance's last login are used instead.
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
            // The stored actionUrl is used only when loginUrl is empty, and "" is used when
            // neither is available.
            loginUrl = HttpUtils.isEmpty(loginUrl)
                    ? portalParams.containsKey("actionUrl") ? portalParams.get("actionUrl") : "" : loginUrl;
            // Without a form entity, for example when no login has run here and no stored
            // actionBody form exists, nothing is sent and Failed is returned.
            if (loginUrl != null && loginEntity != null) {
                execute(httpClient, loginUrl, Constants.METHOD_POST, loginEntity);
                String body = HttpResult.getBody();
                Matcher bodyMatcher = offlineResPattern.matcher(body);
                // Only an offline_res code of exactly 0 counts as a successful logout.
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
