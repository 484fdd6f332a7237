/*
 * Stand-in for the carriers' and partners' captive portals the WLAN SDK logs in to (not the product):
 * sign-in services that can't be had here. Plain stand-ins, one at a time, for the handlers the SDK's
 * login picks: the CMCC text protocol, the China Telecom WISPr XML, and the JSON ones (iWifi, LinkWifi,
 * CGI). The connectivity probe (port 80, /generate_204) gets 204 while the device is online, else the
 * portal's page or redirect. stubs/hosts points the portal host names at this machine.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class CarrierPortals {
    public enum Kind { CMCC, TELECOM, IWIFI, LINKWIFI, CGI }

    private static final String HOST = "http://portal.standin";
    private final Kind kind;
    private final String user;
    private final String password;
    private final String signKey;
    private final String tokenKey;
    public volatile boolean online = false;
    public volatile int logouts = 0;

    /** The portal of kind, taking user and password, or the partners' signing and token keys. */
    public CarrierPortals(Kind kind, String user, String password, String signKey, String tokenKey) {
        this.kind = kind;
        this.user = user;
        this.password = password;
        this.signKey = signKey;
        this.tokenKey = tokenKey;
        StandIn.handle(80, "/generate_204", this::probe);
        StandIn.handle(80, "/cmcc/", this::cmcc);
        StandIn.handle(80, "/telecom/", this::telecom);
        StandIn.handle(80, "/cgi-bin/userLogin.cgi", this::cgi);
        StandIn.handle(80, "/linkwifi/done", exchange -> {
            online = true;
            text(exchange, 200, "ok");
        });
        StandIn.handle(80, "/api/linkwifi/", this::linkWifi);
        StandIn.handle(8010, "/wifiPortal/app/iwifi/", this::iwifi);
    }

    private void probe(HttpExchange exchange) throws java.io.IOException {
        if (online) {
            StandIn.reply(exchange, 204, null, new byte[0]);
        } else if (kind == Kind.CMCC) {
            text(exchange, 200, "<html><body>cmcccs|login|\n<form name=\"loginform\" method=\"post\" action=\"" + HOST + "/cmcc/login\">\n"
                    + "<input type=\"hidden\" name=\"wlanacname\" value=\"AC-STANDIN\"/>\n"
                    + "<input type=\"hidden\" name=\"wlanuserip\" value=\"10.0.0.2\"/>\n</form></body></html>");
        } else if (kind == Kind.TELECOM) {
            text(exchange, 200, "<html><!--<WISPAccessGatewayParam><Redirect><MessageType>100</MessageType><ResponseCode>0</ResponseCode>"
                    + "<LoginURL>" + HOST + "/telecom/login</LoginURL></Redirect></WISPAccessGatewayParam>--></html>");
        } else if (kind == Kind.IWIFI) {
            text(exchange, 200, "<html><form name=\"iwifi\" method=\"post\" action=\"http://api.iwififree.com:8010/wifiPortal/portal.jhtml\">"
                    + "<input name=\"brasIp\" value=\"10.0.0.1\"/><input name=\"nasportId\" value=\"7\"/>"
                    + "<input name=\"mac\" value=\"aa:bb:cc:00:00:01\"/></form></html>");
        } else {
            // LinkWifi and CGI both land in this branch and get one 302 whose mac, starttime and
            // ip are fixed, so every device and every probe sees the same values, where a real
            // portal's redirect carries the connecting device's own mac and ip.
            exchange.getResponseHeaders().set("Location", HOST + "/portal?mac=aabbcc000001&starttime=1700000000&ip=10.0.0.2");
            StandIn.reply(exchange, 302, "text/html", "moved".getBytes());
        }
    }

    private void cmcc(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> form = StandIn.form(exchange);
        if (exchange.getRequestURI().getPath().endsWith("/logout")) {
            online = false;
            logouts++;
            text(exchange, 200, "cmcccs|offline_res|0|");
        } else if (user.equals(form.get("USER")) && password.equals(form.get("PWD"))) {
            online = true;
            text(exchange, 200, "cmcccs|login_res|0|\n<form name=\"loginform\" method=\"post\" action=\"" + HOST + "/cmcc/logout\">"
                    + "<input type=\"hidden\" name=\"wlanacname\" value=\"AC-STANDIN\"/></form>");
        } else {
            text(exchange, 200, "cmcccs|login_res|1|");
        }
    }

    private void telecom(HttpExchange exchange) throws java.io.IOException {
        if (exchange.getRequestURI().getPath().endsWith("/logoff")) {
            online = false;
            logouts++;
            text(exchange, 200, "<LogoffReply><MessageType>130</MessageType><ResponseCode>150</ResponseCode></LogoffReply>");
            return;
        }
        Map<String, String> form = StandIn.form(exchange);
        boolean valid = (user + "@wlan.sck.chntel.com").equals(form.get("UserName")) && password.equals(form.get("Password"));
        online = valid;
        text(exchange, 200, "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>" + (valid ? 50 : 100)
                + "</ResponseCode><LogoffURL>" + HOST + "/telecom/logoff</LogoffURL></AuthenticationReply>");
    }

    private void iwifi(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> form = StandIn.form(exchange);
        String action = exchange.getRequestURI().getPath().endsWith("offline_wifi.json") ? "offline_wifi" : "online_wifi";
        String signed = action + "|" + form.get("appkey") + "|" + form.get("mobile") + "|" + form.get("ip") + "|"
                + form.get("source") + "|" + form.get("stype") + "|";
        if (!hmac(signed).equals(form.get("sign")) || (action.equals("offline_wifi") && !"token-1".equals(form.get("token")))) {
            text(exchange, 200, "{\"code\":400}");
        } else if (action.equals("online_wifi")) {
            online = true;
            text(exchange, 200, "{\"code\":200,\"token\":\"token-1\"}");
        } else {
            online = false;
            logouts++;
            text(exchange, 200, "{\"code\":200}");
        }
    }

    private void linkWifi(HttpExchange exchange) throws java.io.IOException {
        String token;
        try {
            token = new JSONObject(new String(StandIn.body(exchange), StandardCharsets.UTF_8)).optString("Token");
        } catch (Exception e) {
            token = "";
        }
        if (exchange.getRequestURI().getPath().endsWith("/getguidcode")) {
            text(exchange, 200, "{\"ApiResultType\":\"1\",\"Timestamp\":\"1700000000\",\"UniqueCode\":\"unique-1\"}");
        } else if (hmac("unique-1" + "1700000000").toUpperCase().equals(token)) {
            text(exchange, 200, "{\"ApiResultType\":\"1\",\"RedirectUrl\":\"" + HOST + "/linkwifi/done\"}");
        } else {
            text(exchange, 200, "{\"ApiResultType\":\"0\"}");
        }
    }

    private void cgi(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> form = StandIn.form(exchange);
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(tokenKey.getBytes(StandardCharsets.UTF_8)), 16), "AES");
            String token = new String(decrypt(new String(decrypt(form.get("token"), key), StandardCharsets.UTF_8), key), StandardCharsets.UTF_8);
            String start = form.get("starttime");
            online = token.equals("35|" + start + "|1252wifiid35|" + start + "|examplenet");
        } catch (Exception e) {
            online = false;
        }
        text(exchange, 200, online ? "{\"code\":\"0\"}" : "{\"code\":\"1\"}");
    }

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decrypt(String base64, SecretKeySpec key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(Base64.getDecoder().decode(base64));
    }

    private static void text(HttpExchange exchange, int status, String text) throws java.io.IOException {
        StandIn.reply(exchange, status, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
