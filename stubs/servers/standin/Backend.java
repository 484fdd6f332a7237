/*
 * Stand-in for the app's own backend (not the product's server), which can't be had here:
 * http://<api host>:8080/freewifiapi/<endpoint>. Every call is decoded as the app sends it: a JSON body,
 * TripleDES-encrypted (TripleDESUtils) when the e-type header is not "1", with the key that ESGsonRequest
 * and OnlineLoginTask use (client-version + channel-id + secretKey1, cut or padded with '0' to 24).
 * The endpoint registered under the call's name gets the decoded call and returns its reply, which goes
 * back as JSON, encrypted the same way. What the endpoints receive is kept in public fields for tests.
 *
 * Adding an endpoint: write a static method `Object name(Call call)` below and register it in the static
 * block: `register("group/name", Backend::name);`. Reply with result(rcd, msg) plus the fields it needs.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellerex.libs.security.encryption.TripleDESUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Backend {
    public static final int PORT = 8080;
    public static final String ROOT = "/freewifiapi/";

    /** The key part that only the app and its backend hold (the app's AppConfig.secretKey1). */
    public static volatile String secretKey1 = "";

    /** One call as an endpoint sees it. */
    public static final class Call {
        public final String endpoint;
        public final Headers headers;
        /** The body as the app wrote it, decrypted; "" when there is none. */
        public final String body;

        Call(String endpoint, Headers headers, String body) {
            this.endpoint = endpoint;
            this.headers = headers;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** An endpoint's work: the reply object (sent as JSON) or a String (sent as it is). */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    private static final Gson GSON = new Gson();
    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();

    /** clientUser/addActionLog: every event uploaded, in the order received. */
    public static final List<JsonObject> actionLogs = new CopyOnWriteArrayList<>();

    static {
        register("clientUser/addActionLog", Backend::addActionLog);
    }

    private Backend() {
    }

    /** Serves ROOT on 127.0.0.1:8080 for every host name that stubs/hosts points here. */
    public static void start() {
        StandIn.handle(PORT, ROOT, Backend::serve);
    }

    public static void register(String name, Endpoint endpoint) {
        ENDPOINTS.put(name, endpoint);
    }

    /** The reply's common part, as BaseResultApp reads it. */
    public static JsonObject result(int rcd, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rcd", rcd);
        reply.addProperty("msg", msg);
        return reply;
    }

    // Endpoints

    /** NetStat's upload: {"appId": n, "events": [Event...]}. */
    static Object addActionLog(Call call) {
        for (JsonElement event : call.json().getAsJsonArray("events")) {
            actionLogs.add(event.getAsJsonObject());
        }
        return result(0, "ok");
    }

    // Decoding and encoding, shared by every endpoint

    static void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(ROOT.length());
        Endpoint endpoint = ENDPOINTS.get(name);
        if (endpoint == null) {
            StandIn.reply(exchange, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Headers headers = exchange.getRequestHeaders();
        String eType = headers.getFirst("e-type");
        byte[] key = eType == null || "1".equals(eType) ? null : key(headers);
        String reply;
        try {
            String body = new String(StandIn.body(exchange), StandardCharsets.UTF_8);
            if (key != null && !body.isEmpty()) {
                body = TripleDESUtils.decrypt(key, body, "UTF-8");
            }
            Object answer = endpoint.answer(new Call(name, headers, body));
            reply = answer instanceof String ? (String) answer : GSON.toJson(answer);
            if (key != null) {
                reply = TripleDESUtils.encrypt(key, reply, "UTF-8");
            }
        } catch (Exception e) {
            StandIn.reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandIn.reply(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] key(Headers headers) {
        String key = headers.getFirst("client-version") + headers.getFirst("channel-id") + secretKey1;
        StringBuilder padded = new StringBuilder(key.length() >= 24 ? key.substring(0, 24) : key);
        while (padded.length() < 24) {
            padded.append('0');
        }
        return padded.toString().getBytes(StandardCharsets.UTF_8);
    }
}
