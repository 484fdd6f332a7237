/*
 * Stand-in for a carrier's 3A captive portal on the app's free hotspots, and for the web behind it (not
 * the product): neither can be had here. Until the device logs in, a page it asks www.baidu.com for comes
 * back as the portal's page, naming the access controller (wlanacip) and the portal's address; that address
 * answers the WISPr redirect with the login address (with a query, QUERY). A login (button=Login) with an
 * account the backend issued (Backend.partnerAccounts, its password) gets the 3A AuthenticationReply, 120
 * with 50 (logged in, with the logoff address, also with QUERY) or 100 (refused); a logoff (button=Logout)
 * of the account logged in gets the LogoffReply, 130 with 150. Once logged in, or on a network without a
 * portal (open), the web answers as www.baidu.com does: 200 with its cookie. stubs/hosts points www.baidu.com and portal3a.standin here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.JsonObject;

public final class Portal3A {
    public static final String PORTAL = "http://portal3a.standin";
    public static final String AC_IP = "10.0.0.1";
    /** The query of the login and logoff addresses, its & escaped in the XML as a portal does. */
    static final String QUERY = "?wlanacip=" + AC_IP + "&amp;lang=en";
    /** The network lets the device through without a login (a hotspot without a portal). */
    public volatile boolean open = false;
    /** The account logged in from the device; null while none is. */
    public volatile String online = null;
    public volatile int logoffs = 0;

    public Portal3A() {
        StandIn.handle(80, "/", this::web);
        StandIn.handle(80, "/3a/", this::portal);
    }

    private void web(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || !host.startsWith("www.baidu.com")) {
            StandIn.reply(exchange, 404, "text/plain", "no such site".getBytes(StandardCharsets.UTF_8));
        } else if (open || online != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "BAIDUID=" + Long.toHexString(System.nanoTime())
                    + "; path=/; domain=.baidu.com");
            text(exchange, "<html><head><title>baidu</title></head><body></body></html>");
        } else {
            text(exchange, "<html><body><a href=\"" + PORTAL + "/3a/portal?wlanacip=" + AC_IP
                    + "\">Log in to the hotspot</a></body></html>");
        }
    }

    private void portal(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = StandIn.form(exchange);
        if (path.endsWith("/portal")) {
            text(exchange, "<WISPAccessGatewayParam><Redirect><AccessProcedure>1.0</AccessProcedure>"
                    + "<AccessLocation>standin</AccessLocation><LocationName>standin</LocationName><LoginURL>" + PORTAL
                    + "/3a/login" + QUERY + "</LoginURL><MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect>"
                    + "</WISPAccessGatewayParam>");
        } else if ("Logout".equals(form.get("button"))) {
            boolean was = form.get("UserName") != null && form.get("UserName").equals(online);
            if (was) {
                online = null;
                logoffs++;
            }
            text(exchange, "<LogoffReply><MessageType>130</MessageType><ResponseCode>" + (was ? 150 : 255)
                    + "</ResponseCode></LogoffReply>");
        } else {
            boolean valid = false;
            for (JsonObject account : Backend.partnerAccounts) {
                valid |= Backend.text(account, "account").equals(form.get("UserName"))
                        && Backend.text(account, "password").equals(form.get("Password"));
            }
            if (valid) {
                online = form.get("UserName");
            }
            text(exchange, "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>" + (valid ? 50 : 100)
                    + "</ResponseCode>" + (valid ? "" : "<ReplyMessage>10001:wrong account or password</ReplyMessage>")
                    + "<LogoffURL>" + PORTAL + "/3a/logoff" + QUERY + "</LogoffURL></AuthenticationReply>");
        }
    }

    private static void text(HttpExchange exchange, String text) throws IOException {
        StandIn.reply(exchange, 200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
