/*
 * Logs a device in and out of a carrier Wi-Fi portal through one shared HttpClient, whose
 * User-Agent follows the carrier code last passed to getPortalHandler. login probes a fallback
 * host, and when a login is needed it takes the redirect target from a 3xx Location or from a
 * location.replace("...") call in a 200 page. prepareLogin turns that target into an encoded form,
 * which login posts to the login endpoint. handleLoginResponse maps the JSON "code" of each reply
 * into loginResult, which login and logout both read afterwards. The fields headers, loginUrl and
 * formEntity are written by prepareLogin or logout and read by the next execute or getRedirectUrl,
 * so these calls depend on that order.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.server.ServerClient;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;

/**
 * 运营商portal认证
 */
public class CarrierPortalAuth extends PortalLoginManager implements LoginHandler {
    private static CarrierPortalAuth instance = null; // 单例
    /**
     * Static and shared by the singleton: created in the constructor, with its User-Agent replaced
     * on every getPortalHandler call.
     */
    private static HttpClient httpClient = null; // HTTP客户端
    /**
     * Static and overwritten by every getPortalHandler call, so all later forms and the User-Agent
     * use the most recent code.
     */
    private static int carrierId = 0; // 移动运营商代码
    private String loginUrl = null; // 登陆URL
    private Pattern responsePattern = null; // 模式
    private Pattern locationPattern = null; // 位置模式
    /**
     * Holds the single Location pair written by a successful prepareLogin; getRedirectUrl builds
     * its query from it, and it stays null until then.
     */
    private ArrayList headers = null; // header
    private UrlEncodedFormEntity formEntity = null; // 表单
    /**
     * Last mapped portal outcome, kept so login and logout can log it after handleLoginResponse
     * returns false.
     */
    private PortalErrorCode loginResult = PortalErrorCode.Failed; // 登陆结果

    /**
     * 构造函数
     */
    private CarrierPortalAuth() {
        // Every Throwable here is swallowed, so construction never fails even if pattern
        // compilation or client creation does.
        try {
            responsePattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
            locationPattern = Pattern.compile("location\\.replace\\(\"(.*)\"\\)");
            // On first construction carrierId is still 0, because getPortalHandler assigns it only
            // after creating the instance; the real agent is set by that method afterwards.
            httpClient = PortalLoginManager.getInstance().createHttpClient(getUserAgent(carrierId), false);
        } catch (Throwable e) {
        }
    }

    /**
     * 获得单例
     * @param carrier 运营商代码
     * @return 单例
     */
    public static CarrierPortalAuth getPortalHandler(int carrier) {
        // The lock is taken only while no instance exists; later calls skip straight to updating
        // the carrier.
        if (instance == null) {
            synchronized (CarrierPortalAuth.class) {
                if (instance == null) {
                    instance = new CarrierPortalAuth();
                }
            }
        }
        // Runs on every call, even when the instance already existed: getPortalHandler(1) followed
        // by getPortalHandler(2) leaves the one shared instance sending carrier 2 in its forms and
        // User-Agent.
        carrierId = carrier;
        httpClient.getParams().setParameter("http.useragent", PortalLoginManager.getInstance().getUserAgent(carrier));
        return instance;
    }

    /**
     * 获得登陆结果代码
     * @param body 响应内容
     * @return 结果代码
     */
    private static int parseResultCode(String body) {
        // 999 is returned when the body is not JSON, has no "code", or the value fails to parse;
        // handleLoginResponse sends it through default to Failed.
        int code = 999;
        try {
            if (HttpUtils.isJson(body)) {
                JSONObject json = HttpUtils.parseJson(body);
                // The value is read as a string and parsed with Integer.valueOf; a non-numeric
                // value throws and leaves 999.
                if (json.has("code")) code = Integer.valueOf(json.getString("code"));
            }
        } catch (Throwable e) {
        }
        return code;
    }

    /**
     * 处理登陆响应
     */
    private boolean handleLoginResponse(String body) {
        try {
            // Only code 0 yields true; for example, a body of {"code":"3"} sets AuthenRefuse and
            // returns false.
            int code = parseResultCode(body);
            if (0 == code)
                loginResult = PortalErrorCode.Success;
            else {
                switch (code) {
                    case 1:
                        loginResult = PortalErrorCode.Failed;
                        break;
                    case 2:
                        loginResult = PortalErrorCode.AuthenTimeout;
                        break;
                    case 3:
                        loginResult = PortalErrorCode.AuthenRefuse;
                        break;
                    case 4:
                        loginResult = PortalErrorCode.AccountError;
                        break;
                    case 5:
                        loginResult = PortalErrorCode.PasswordError;
                        break;
                    case 6:
                        loginResult = PortalErrorCode.AccoutNotRegistered;
                        break;
                    // Codes 5 and 7 both map to PasswordError, and code 1 gives the same Failed as
                    // any unlisted code.
                    case 7:
                        loginResult = PortalErrorCode.PasswordError;
                        break;
                    case 8:
                        loginResult = PortalErrorCode.ParamShortage;
                        break;
                    case 9:
                        loginResult = PortalErrorCode.ParamIncorrect;
                        break;
                    case 10:
                        loginResult = PortalErrorCode.InvalidIp;
                        break;
                    case 11:
                        loginResult = PortalErrorCode.AuthenDiffer;
                        break;
                    case 12:
                        loginResult = PortalErrorCode.TokenError;
                        break;
                    case 13:
                        loginResult = PortalErrorCode.MobileBlacklist;
                        break;
                    case 14:
                        loginResult = PortalErrorCode.VerificationCodeError;
                        break;
                    case 15:
                        loginResult = PortalErrorCode.SystemFailure;
                        break;
                    default:
                        loginResult = PortalErrorCode.Failed;
                        break;
                }
            }
            if (loginResult == PortalErrorCode.Success) return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 准备登陆
     */
    private boolean prepareLogin(String url) {
        // Work proceeds only when responsePattern finds a match. A null url (status neither 3xx
        // nor 200) makes matcher throw outside the try, and login's Throwable catch turns that
        // into PortalLoginFailed.
        Matcher matcher = responsePattern.matcher(url);
        if (matcher.find()) {
            try {
                headers = new ArrayList();
                // The raw redirect target is kept so getRedirectUrl can hand it back later.
                headers.add(new BasicNameValuePair("Location", url));

                loginUrl = "http://auth.portal.example/sdkauth/login"; // 登陆URL
                ArrayList formData = new ArrayList();
                // The portal address travels encoded through CryptoUtils.encodeMessage as "msg",
                // together with the current carrier code.
                formData.add(new BasicNameValuePair("msg", CryptoUtils.encodeMessage(url)));
                formData.add(new BasicNameValuePair("carrierId", String.valueOf(carrierId)));
                // If the entity constructor throws, the catch below makes the method return false,
                // and login then reports Failed.
                formEntity = new UrlEncodedFormEntity(formData);
                return true;
            } catch (Throwable e) {
            }
        }
        return false;
    }

    /**
     * 恢复登陆状态检查
     */
    @Override
    public final ResultCode checkLoginStatus(String bssid) {
        return queryStatus(bssid);
    }

    /**
     * portal登陆
     */
    @Override
    public final ResultCode login(String user, String password, LoginType loginType) {
        ResultCode resultCode = ResultCode.Success;
        try {
            // The probe is built from the server client's fallback host; the WiFi-Request header
            // carries the SDK user agent.
            String probeUrl = ServerClient.getInstance().getFallbackHost() + "/" + Constants.wifiRequestPath;
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("WiFi-Request", Constants.userAgent);

            PortalResponse response = checkPortalAgainstWithMap(httpClient, probeUrl, ServerClient.verificationKeys, headers);

            if (response.needLogin) {
                String location = null;
                int statusCode = response.statusCode;
                // Only 301, 302 and 307 use the redirect header. A 200 uses the page body, and any
                // other status leaves location null.
                if (statusCode == 301 || statusCode == 302 || statusCode == 307) {
                    location = response.redirectUrl;
                } else if (statusCode == 200) {
                    location = response.page;
                    Matcher matcher = locationPattern.matcher(location);
                    if (matcher.find()) {
                        location = matcher.group(1);
                    }
                }

                if (!prepareLogin(location)) {
                    Log.i("WLANSDK", "Can't get redirect url!");
                    resultCode = ResultCode.Failed;
                } else {
                    Log.v("WLANSDK", "Http Request:\n" + loginUrl);
                    Log.v("WLANSDK", "HTTP Response:\n" + location);

                    // The local headers map shadows the field, so the post carries the
                    // WiFi-Request header and not the stored Location pair.
                    execute(httpClient, loginUrl, Constants.METHOD_POST, headers, formEntity);
                    // The reply is read from HttpResult, which depends on execute having just
                    // stored this request's body.
                    if (!handleLoginResponse(HttpResult.getBody())) {
                        resultCode = ResultCode.PortalLoginFailed;
                        Log.i("WLANSDK", "Login error: " + loginResult);
                    } else Log.i("WLANSDK", "Login success!");
                }
            } else {
                resultCode = ResultCode.AlreadyLogin;
                Log.i("WLANSDK", "AlreadyLogin");
            }
        } catch (SocketTimeoutException e) {
            // A timeout is reported separately from every other failure.
            resultCode = ResultCode.PortalTimeout;
        } catch (Throwable e) {
            resultCode = ResultCode.PortalLoginFailed;
        }
        return resultCode;
    }

    /**
     * 注销
     */
    @Override
    public final ResultCode logout() {
        try {
            // The stored data for the current SSID and BSSID is cut after its first '='. "msg=abc"
            // gives "abc", and text without '=' is kept whole because indexOf returns -1 and -1 +
            // 1 is 0. Null stored data throws and ends in Failed.
            String storedPortalData = PortalLoginManager.getInstance().getStoredPortalData(DeviceInfo.getInstance().getSsid(), DeviceInfo.getInstance().getBssid());
            String msg = storedPortalData.substring(storedPortalData.indexOf("=") + 1, storedPortalData.length());

            ArrayList formData = new ArrayList();
            formData.add(new BasicNameValuePair("msg", CryptoUtils.encodeMessage(msg)));
            formData.add(new BasicNameValuePair("carrierId", String.valueOf(carrierId)));
            formEntity = new UrlEncodedFormEntity(formData);

            // loginUrl is reused for the logout endpoint, replacing the login address.
            loginUrl = "http://auth.portal.example/sdkauth/logout";
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("WiFi-Request", Constants.userAgent);
            execute(httpClient, loginUrl, Constants.METHOD_POST, headers, formEntity);
            // Logout replies use the same code table, so only code 0 counts as success.
            if (handleLoginResponse(HttpResult.getBody())) {
                Log.i("WLANSDK", "Logout success!");
                return ResultCode.Success;
            } else {
                Log.i("WLANSDK", "Logout error: " + loginResult);
                return ResultCode.Failed;
            }
        } catch (Throwable e) {
        }
        return ResultCode.Failed;
    }

    /**
     * 获得目标URL
     */
    @Override
    public final String getRedirectUrl() {
        // Any failure in buildQuery leaves the empty string as the result.
        String query = "";
        try {
            query = HttpUtils.buildQuery(headers);
        } catch (Throwable e) {
        }
        return query;
    }
}
