/*
 * Stand-in for the WLAN SDK vendor's server (not the product): it can't be had here. A small working
 * replacement on one path: it negotiates a session (the session key comes wrapped in the app's key 0),
 * hands out the portal table, device data and portal accounts, takes heartbeats, notifications and
 * reports, and tells what it knows of access points. The SDK's request names are hidden strings, so
 * every request reaches this one path and every session request gets the same answer (accounts and
 * access point data together). The SDK's stored server-host setting points at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WlanServer {
    public static final int PORT = 8090;
    public static final String URL = "http://127.0.0.1:" + PORT + "/wlan";

    private final String appKey;
    /** What it hands out: the portal table, the accounts and what it knows of access points. */
    public volatile JSONArray portals = new JSONArray();
    public volatile JSONArray accounts = new JSONArray();
    public volatile JSONArray accessPoints = new JSONArray();
    /** The SDK's int settings it sends with a negotiation (SdkConfig.setInt). */
    public volatile JSONObject intSettings = new JSONObject();
    /** When set, every request gets a 500. */
    public volatile boolean failing = false;
    public final List<JSONObject> reports = new ArrayList<>();
    public volatile int negotiations = 0;
    public volatile int sessionRequests = 0;
    private final Map<String, SecretKeySpec> sessions = new HashMap<>();

    public WlanServer(String appKey) {
        this.appKey = appKey;
        StandIn.handle(PORT, "/wlan", this::serve);
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        try {
            if (failing) {
                StandIn.reply(exchange, 500, "text/plain", "down".getBytes());
                return;
            }
            JSONObject request = new JSONObject(new String(StandIn.body(exchange), StandardCharsets.UTF_8));
            String field = request.keys().next();
            String value = request.getString(field);
            JSONObject reply = new JSONObject().put("ReturnCode", "0");
            SecretKeySpec key;
            if (field.equals("Key")) {
                key = new SecretKeySpec(decrypt(request.getString("Key"), appKey(0)), "AES");
                new JSONObject(new String(decrypt(request.getString("Payload"), key), StandardCharsets.UTF_8));
                String userName = "user" + (++negotiations);
                synchronized (sessions) {
                    sessions.put(md5(userName), key);
                }
                reply.put("UserName", userName).put("ServerHost", URL)
                        .put("Config", new JSONObject().put("Int", intSettings))
                        .put("DeviceData", new JSONObject().put("ScanEnabled", true).toString())
                        .put("Settings", portals.toString());
            } else {
                SecretKeySpec session;
                synchronized (sessions) {
                    session = sessions.get(field);
                }
                String text = session == null ? null : tryDecrypt(value, session);
                if (text != null) {
                    key = session;
                    sessionRequests++;
                    reply.put("Credential", accounts.toString())
                            .put("QadData", encrypt(accessPoints.toString().getBytes(StandardCharsets.UTF_8), appKey(7)));
                } else {
                    key = appKey(11);
                    text = new String(decrypt(value, key), StandardCharsets.UTF_8);
                    if (!field.equals("Data")) {
                        // a report file: one {"Data": ...} object per report
                        for (String part : text.replace("}{", "}\n{").split("\n")) {
                            JSONObject report = new JSONObject(part);
                            synchronized (reports) {
                                reports.add(new JSONObject(new String(decrypt(report.getString("Data"), key), StandardCharsets.UTF_8)));
                            }
                        }
                    }
                }
            }
            byte[] body = new JSONObject().put("Data", encrypt(reply.toString().getBytes(StandardCharsets.UTF_8), key))
                    .toString().getBytes(StandardCharsets.UTF_8);
            StandIn.reply(exchange, 200, "application/json", body);
        } catch (Exception e) {
            StandIn.reply(exchange, 400, "text/plain", String.valueOf(e).getBytes());
        }
    }

    public List<JSONObject> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private SecretKeySpec appKey(int n) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((appKey + "#" + n).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] decrypt(String base64, SecretKeySpec key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(Base64.getDecoder().decode(base64));
    }

    /** The text under key, if it is a JSON object (a wrong key fails, or gives no JSON). */
    private static String tryDecrypt(String base64, SecretKeySpec key) {
        try {
            String text = new String(decrypt(base64, key), StandardCharsets.UTF_8);
            new JSONObject(text);
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    private static String encrypt(byte[] data, SecretKeySpec key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(data));
    }
}
