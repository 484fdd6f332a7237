/*
 * Logs in to a portal whose redirect URL carries wlanuserip, wlanacip and wlanacname parameters,
 * sending a device-derived user id and an RSA-encrypted credential. login builds userId from the
 * SDK UUID and probes for a portal. It then extracts the redirect target from a 3xx Location or
 * from a location.replace call in a 200 page. parseRedirect reads that target's parameters,
 * fetches the server time from the portal host, encrypts domainAuth + userId + "|" + time, and
 * builds a GET quickauth.do URL. handleLoginResponse maps the reply's JSON code into loginResult
 * and refreshes version and acIp. getRedirectUrl packs the collected fields into a query string.
 * logout rebuilds a quickauthdisconn.do request from stored portal params, falling back to the
 * same fields. Every step shares the singleton's mutable fields, so parseRedirect must succeed
 * before the login request, and logout sees these values only after a login has filled them.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.connection.SdkManager;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ReportManager;

/**
 * portal认证（RSA加密密码）
 */
public class PortalAuth extends PortalLoginManager implements LoginHandler {
    private static PortalAuth instance = null; // 单例
    /**
     * Unlike the carrier handler, this client belongs to the instance and keeps the fixed
     * Constants.userAgent.
     */
    private HttpClient httpClient = null; // HTTP客户端
    private String loginUrl = null; // 登陆URL
    /**
     * Taken from the redirect's wlanacip, then replaced by the wlanacIp field of each JSON login
     * or logout reply.
     */
    private String acIp = ""; // AC IP/ap ip
    private String userIp = ""; // 用户IP
    private String acName = ""; // AC名称
    /**
     * Prefixed to the credential string and also sent as the domainauth parameter.
     */
    private String domainAuth = "mengx"; // 认证域
    /**
     * Set at the start of every login from the device UUID.
     */
    private String userId = ""; // 用户ID
    /**
     * Only filled from a JSON login reply; used by logout and getRedirectUrl.
     */
    private String version = ""; // 协议版本
    private String rsaModulus = ""; // RSA模数
    private String rsaExponent = "65537"; // RSA指数
    private String rsaPublicKey = ""; // 认证密钥
    /**
     * Scheme and host part of the redirect as captured by parseRedirect; logout can replace it
     * from stored params.
     */
    private String portalHost = ""; // portal URL
    private PortalErrorCode loginResult = PortalErrorCode.Failed; // 登陆结果
    private Pattern emptyPattern = null; // 模式
    private Pattern locationPattern = null; // 定位URL模式

    /**
     * 构造函数
     */
    private PortalAuth() {
        emptyPattern = Pattern.compile("");
        locationPattern = Pattern.compile("location\\.replace\\(\"(.*)\"\\)");
        // Client creation is not guarded here, so a failure propagates out of getInstance.
        httpClient = PortalLoginManager.getInstance().createHttpClient(Constants.userAgent, false);
    }

    /**
     * 单例入口
     * @return 实例
     */
    public static PortalAuth getInstance() {
        // The lock is taken only while no instance exists.
        if (instance == null) {
            synchronized (PortalAuth.class) {
                if (instance == null) {
                    instance = new PortalAuth();
                }
            }
        }
        return instance;
    }

    /**
     * RSA解密
     */
    private static String decrypt(String content, RSAPrivateKey key) {
        String decrypted = "";
        try {
            byte[] padding = new byte[]{};
            Cipher cipher = Cipher.getInstance(CryptoUtils.getTransformation(padding));
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Ciphertext is cut into blocks of the modulus size in bytes: a 1024-bit modulus gives
            // 128-byte blocks. Each block is decrypted, and the plaintexts are concatenated.
            int blockLength = key.getModulus().bitLength() / 8;
            byte[] contentBytes = content.getBytes();
            // Input is hex text, as produced by encrypt, and is turned back into raw bytes before
            // splitting.
            byte[] enclenBytes = HttpUtils.decodeHex(contentBytes, contentBytes.length);
            for (byte[] bytes : HttpUtils.splitBytes(enclenBytes, blockLength)) {
                decrypted += new String(cipher.doFinal(bytes));
            }
        } catch (Throwable e) {
            // Any failure, from a bad key to malformed hex, yields the empty string and not a
            // partial result.
            decrypted = "";
        }
        return decrypted;
    }

    /**
     * RSA加密
     */
    private static String encrypt(String content, RSAPublicKey key) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] padding = new byte[]{};
        Cipher cipher = Cipher.getInstance(CryptoUtils.getTransformation(padding));
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Plaintext chunks are the modulus size in bytes minus 11: a 1024-bit key gives
        // 117-character chunks. Each chunk encrypts to 128 bytes, which become 256 hex characters
        // appended to the result.
        int blockSplitLength = key.getModulus().bitLength() / 8 - 11;
        String[] dataList = HttpUtils.splitString(content, blockSplitLength);
        String encrypted = "";
        for (String data : dataList) {
            encrypted += HttpUtils.encodeHex(cipher.doFinal(data.getBytes()));
        }
        return encrypted;
    }

    /**
     * 获取系统时间
     */
    private String fetchServerTime(String host) {
        // The portal host supplies the time that goes into the credential.
        String getTimeUrl = host + "/getSysTime.do";
        String time = "";
        try {
            execute(httpClient, getTimeUrl, Constants.METHOD_GET);
            String body = HttpResult.getBody();
            if (HttpUtils.isJson(body)) {
                JSONObject json = HttpUtils.parseJson(body);
                // optString yields an empty string when "time" is missing; a non-JSON reply or a
                // request failure also leaves it empty.
                time = json.optString("time");
            }
        } catch (Throwable e) {
        }
        return time;
    }

    /**
     * RSA加密登陆密码
     */
    private String encryptCredentials(String serverTime) {
        // With userId "U" and server time "T" this builds domainAuth + "U|T", for example
        // "mengxU|T".
        String roughKey = domainAuth + userId + "|" + serverTime;
        String authKey = "";
        try {
            authKey = encrypt(roughKey, CryptoUtils.createPublicKey(rsaModulus, rsaExponent));
            // The return value is not used; only authKey from the line above is returned.
            decrypt(authKey, CryptoUtils.createPrivateKey(rsaModulus, rsaPublicKey));
        } catch (Throwable e) {
        }
        // Any exception leaves authKey empty, so the passwd parameter is then sent empty.
        return authKey;
    }

    /**
     * 解析重定向目标
     */
    private boolean parseRedirect(String redirectUrl) {
        Matcher matcher = emptyPattern.matcher(redirectUrl);
        if (matcher.find()) {
            try {
                // Parameters come from capture group 3. Only pieces with exactly one '=' are read,
                // so "a=b=c" or a bare "flag" are skipped.
                String[] params = matcher.group(3).split("&");
                boolean hasUserIp = false;
                boolean hasAcIp = false;
                boolean hasAcName = false;
                for (String pKeyPair : params) {
                    String[] pTmp = pKeyPair.split("=");
                    if (pTmp.length == 2) {
                        String pKey = pTmp[0].trim();
                        String pValue = pTmp[1].trim();
                        if (pKey.equals("wlanuserip") && pKey.length() > 0) {
                            hasUserIp = true;
                            userIp = pValue;
                        } else if (pKey.equals("wlanacip") && pKey.length() > 0) {
                            hasAcIp = true;
                            acIp = pValue;
                        } else if (pKey.equals("wlanacname") && pKey.length() > 0) {
                            hasAcName = true;
                            acName = pValue;
                        }
                    }
                }
                // A login is attempted only with the user IP plus at least one of the AC IP or AC
                // name; otherwise the method returns false and login reports Failed.
                if (hasUserIp && (hasAcIp || hasAcName)) {
                    // Capture group 1 becomes the host for the time request, the login URL and
                    // later the logout.
                    portalHost = matcher.group(1);
                    String serverTime = fetchServerTime(portalHost);
                    List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
                    data.add(new BasicNameValuePair("wlanacname", acName));
                    data.add(new BasicNameValuePair("wlanuserip", userIp));
                    data.add(new BasicNameValuePair("wlanacIp", acIp));
                    data.add(new BasicNameValuePair("wlanuserip", userIp));
                    data.add(new BasicNameValuePair("userid", userId));
                    data.add(new BasicNameValuePair("passwd", encryptCredentials(serverTime)));
                    data.add(new BasicNameValuePair("domainauth", domainAuth));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(data);
                    // The form entity's content is read back as a URL-encoded query string and
                    // appended to quickauth.do, so the login is a GET with all values in the URL.
                    loginUrl = portalHost + "/quickauth.do?" + HttpUtils.readStream(entity.getContent());
                    return true;
                }
            } catch (Throwable e) {
            }
        }
        return false;
    }

    /**
     * 获取登陆结果
     */
    private static int parseResultCode(String content) {
        // 999 is returned for non-JSON bodies, a missing "code" or a non-integer value, and maps
        // to Failed below.
        int code = 999;
        try {
            if (HttpUtils.isJson(content)) {
                JSONObject json = HttpUtils.parseJson(content);
                if (json.has("code")) code = json.getInt("code");
            }
        } catch (Throwable e) {
        }
        return code;
    }

    /**
     * 处理登陆响应
     */
    private boolean handleLoginResponse(String body) {
        // For example, {"code":2} sets AuthenDiffer and returns false; only 0 returns true.
        int code = parseResultCode(body);
        switch (code) {
            case 0:
                loginResult = PortalErrorCode.Success;
                break;
            case 1:
                loginResult = PortalErrorCode.Failed;
                break;
            case 2:
                loginResult = PortalErrorCode.AuthenDiffer;
                break;
            case 3:
                loginResult = PortalErrorCode.AuthenTimeout;
                break;
            case 4:
                loginResult = PortalErrorCode.AuthenRefuse;
                break;
            default:
                loginResult = PortalErrorCode.Failed;
                break;
        }

        // Runs for every JSON reply, successful or not. optString returns an empty string for a
        // missing key, so a reply without wlanacIp clears acIp.
        if (HttpUtils.isJson(body)) {
            JSONObject json = HttpUtils.parseJson(body);
            version = json.optString("version");
            acIp = json.optString("wlanacIp");
        }
        return loginResult == PortalErrorCode.Success;
    }


    /**
     * 检查登录状态
     */
    @Override
    public final ResultCode checkLoginStatus(String bssid) {
        return queryStatus(bssid);
    }

    /**
     * 登陆
     */
    @Override
    public final ResultCode login(String user, String password, LoginType loginType) {
        SdkManager sdk = SdkManager.getInstance();
        String imei = sdk.getUuid();
        if (HttpUtils.isNotEmpty(imei)) {
            // Only UUIDs longer than 16 characters are cut, and then to their first 15. A
            // 20-character UUID becomes 15 characters, a 16-character one stays 16, and an empty
            // one is replaced by "12345".
            if (imei.length() > 16) imei = imei.substring(0, 15);
        } else imei = "12345";
        userId = imei;

        ResultCode result = ResultCode.Success;
        try {
            // probeUrl and probeHosts are inherited from PortalLoginManager.
            PortalResponse response = checkPortalAgainst(httpClient, probeUrl, probeHosts);
            if (response.needLogin) {
                String redirectUrl = null;
                int statusCode = response.statusCode;
                // Only 301, 302 and 307 use the redirect header; a 200 uses the page body, and any
                // other status leaves redirectUrl null.
                if (statusCode == 301 || statusCode == 302 || statusCode == 307) {
                    redirectUrl = response.redirectUrl;
                } else if (statusCode == 200) {
                    redirectUrl = response.page;
                    Matcher matcher = locationPattern.matcher(redirectUrl);
                    if (matcher.find()) {
                        // The greedy group runs to the last `")` it can reach, so the captured
                        // text is the whole location.replace argument.
                        redirectUrl = matcher.group(1);
                    }
                }

                if (!parseRedirect(redirectUrl)) {
                    Log.i("WLANSDK", "Can't get redirect url!");
                    result = ResultCode.Failed;
                } else {
                    // 登陆URL带有加密密码，日志中只记录不含参数的地址
                    Log.v("WLANSDK", "Http Request:\n" + portalHost + "/quickauth.do");
                    Log.v("WLANSDK", "HTTP Response:\n" + redirectUrl);

                    // loginUrl was built by parseRedirect just above, so this GET carries the
                    // encrypted credential.
                    execute(httpClient, loginUrl, Constants.METHOD_GET);
                    if (!handleLoginResponse(HttpResult.getBody())) {
                        result = ResultCode.Failed;
                        Log.i("WLANSDK", "Login error: " + loginResult);
                    } else {
                        Log.i("WLANSDK", "Get logout parameters success!");
                        Log.i("WLANSDK", "Login success! Logout url: " + portalHost + "/quickauth.do");
                        // The success report uses acIp as refreshed from the login reply by
                        // handleLoginResponse.
                        ReportManager.getInstance().reportLogin(System.currentTimeMillis(), ResultCode.Success, DeviceInfo.getInstance().getMacAddress(), acIp, null, loginType, loginUrl, 0, true);
                    }
                }
            } else {
                result = ResultCode.AlreadyLogin;
                Log.i("WLANSDK", "AlreadyLogin");
            }
        } catch (SocketTimeoutException e) {
            // A timeout is reported separately from all other failures.
            result = ResultCode.PortalTimeout;
        } catch (Throwable e) {
            result = ResultCode.PortalLoginFailed;
        }
        return result;
    }

    /**
     * 注销
     */
    @Override
    public final ResultCode logout() {
        try {
            // Stored params for the current SSID and BSSID take precedence. Each missing key falls
            // back to the field left by the last login, and the keys match the names
            // getRedirectUrl writes.
            HashMap<String, String> params = PortalLoginManager.getInstance().getPortalParams(DeviceInfo.getInstance().getSsid(), DeviceInfo.getInstance().getBssid());
            portalHost = params.containsKey("host") ? params.get("host") : portalHost;

            List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
            data.add(new BasicNameValuePair("wlanacIp", params.containsKey("") ? params.get("") : acIp));
            data.add(new BasicNameValuePair("wlanuserip", params.containsKey("wlanUserIp") ? params.get("wlanUserIp") : userIp));
            data.add(new BasicNameValuePair("userid", params.containsKey("userId") ? params.get("userId") : userId));
            data.add(new BasicNameValuePair("version", params.containsKey("version") ? params.get("version") : version));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(data);
            loginUrl = portalHost + "/quickauthdisconn.do?" + HttpUtils.readStream(entity.getContent()).replace("", ":");
            // Any exception, including one from getPortalParams, ends in Failed.
            execute(httpClient, loginUrl, Constants.METHOD_GET);
            // The disconnect reply goes through the same handler, so it can also overwrite version
            // and acIp.
            if (handleLoginResponse(HttpResult.getBody())) {
                Log.i("WLANSDK", "Logout success!");
                return ResultCode.Success;
            } else {
                Log.i("WLANSDK", "Logout error: " + loginResult);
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
        // Packs the current fields under the key names that logout looks up later.
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("", acIp));
        data.add(new BasicNameValuePair("wlanAcName", acName));
        data.add(new BasicNameValuePair("wlanUserIp", userIp));
        data.add(new BasicNameValuePair("userId", userId));
        data.add(new BasicNameValuePair("version", version));
        data.add(new BasicNameValuePair("host", portalHost));
        String query = "";
        try {
            // Any failure while building the query yields the empty string.
            query = HttpUtils.buildQuery(data);
        } catch (Throwable e) {
        }
        return query;
    }
}
