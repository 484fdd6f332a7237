/*
 * Stand-in for the app's own backend (not the product's server), which can't be had here:
 * http://<api host>:8080/freewifiapi/<endpoint>, under every host name stubs/hosts points here. Every call
 * is decoded as the app sends it: a JSON body, TripleDES-encrypted (TripleDESUtils) when the e-type header
 * is not "1", with the key that ESGsonRequest and OnlineLoginTask use (client-version + channel-id +
 * secretKey1, cut or padded with '0' to 24). The endpoint registered under the call's name gets the decoded
 * call and returns its reply, which goes back as JSON, encrypted the same way.
 * It does the backend's work from its own state, kept in public fields that tests read and change: accounts
 * with SMS codes and tokens, partner accounts and who is online, hotspots, messages, news, dictionaries, ad
 * columns, campaigns, the app's latest version; reset() seeds them again. Under /pages/ it serves the pages,
 * images and the update file its data names.
 *
 * Adding an endpoint: write a static method `Object name(Call call)` below and register it in the static
 * block: `register("group/name", Backend::name);`. Reply with result(rcd, msg) plus the fields it needs.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellerex.libs.security.MD5;
import com.mellerex.libs.security.encryption.TripleDESUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public final class Backend {
    public static final int PORT = 8080;
    public static final String ROOT = "/freewifiapi/";
    /** Pages, images (any name ending .png) and the update file (any name ending .apk) are served here. */
    public static final String PAGES = "/pages/";
    /** The address the stand-in's data names for its pages: one of the host names stubs/hosts points here. */
    public static final String SITE = "http://api.wifi-service.example:8080";

    /** The key part that only the app and its backend hold (the app's AppConfig.secretKey1). */
    public static volatile String secretKey1 = "";

    /** The rcd values for a missing, unknown and expired token: the app sends its user back to LoginActivity. */
    public static final int NO_TOKEN = 10000001;
    public static final int UNKNOWN_TOKEN = 10000002;
    public static final int TOKEN_EXPIRED = 10000003;
    /** How long a token from clientUser/login lasts. */
    public static volatile long tokenLifetimeMillis = 2 * 60 * 60 * 1000L;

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

    /** A call refused before its work (a token that isn't good): answered with this reply. */
    static final class Rejected extends Exception {
        final JsonObject reply;

        Rejected(int rcd, String msg) {
            super(msg);
            reply = result(rcd, msg);
        }
    }

    /** A login: whose token it is and until when (System.currentTimeMillis) it is good. */
    public static final class Session {
        public final String account;
        public volatile long expiresAt;

        public Session(String account, long expiresAt) {
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }

    private static final Gson GSON = new Gson();
    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger SERIAL = new AtomicInteger();

    /** clientUser/addActionLog: every event uploaded, in the order received. */
    public static final List<JsonObject> actionLogs = new CopyOnWriteArrayList<>();
    /** clientUser/register: the SMS code last sent to each phone number, as the phone shows it. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Accounts: phone number -> password as the app sends it (MD5, lower-case hex); an SMS code sets it. */
    public static final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Tokens given by clientUser/login. */
    public static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Partner accounts issued by getWiFiAccount: {user, partner, account, password, ssids, validateUrl, logoutURL}. */
    public static final List<JsonObject> partnerAccounts = new CopyOnWriteArrayList<>();
    /** Who is online through loginPortal: {user, partner, account (the partner account), clientIp, wlanUserIp, since}. */
    public static final List<JsonObject> online = new CopyOnWriteArrayList<>();
    /** clientUser/deleteOnline reports as received: {operType 0, account} or {operType 1, mac (mac + "@domain")}. */
    public static final List<JsonObject> deletedOnline = new CopyOnWriteArrayList<>();
    /** clientUser/feedback: each one kept, with the sender's account as "user". */
    public static final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
    /** Messages (SysMessage fields, plus "ssid": the hotspot id they are for, 0 for everyone). */
    public static final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    /** The message ids each account has been given: each message goes to an account once. */
    public static final Map<String, Set<Long>> delivered = new ConcurrentHashMap<>();
    /** News: NewsModel fields plus the detail (content, contentType, isOriginLink, originLinkSite). */
    public static final List<JsonObject> news = new CopyOnWriteArrayList<>();
    /** Dictionary entries (stype, pkey, pname, codea..codee, sortby). PARTNER_TYPE: pkey the partner id, codea
     *  the address the partner's login starts from, codeb its SSIDs, coded its authentication way. */
    public static final List<JsonObject> dictionaries = new CopyOnWriteArrayList<>();
    /** ad/getAdInfo's columns (location, adShowUrl, clickUrl). */
    public static final List<JsonObject> adColumns = new CopyOnWriteArrayList<>();
    /** Campaigns (ActivityResp fields); the running ones (state 1, today within the dates) are answered. */
    public static final List<JsonObject> activities = new CopyOnWriteArrayList<>();
    /** Hotspots (SSIDModelApp fields, without distance). */
    public static final List<JsonObject> hotspots = new CopyOnWriteArrayList<>();
    /** HTML pages served under PAGES, by name. */
    public static final Map<String, String> pages = new ConcurrentHashMap<>();
    /** The latest version, and the version codes below which the update is forced. */
    public static volatile int versionCode;
    public static volatile String versionName;
    public static volatile String versionDesc;
    public static volatile int forceUpdateBelow;
    /** The update file the version names (served as PAGES + "freewifi-" + versionName + ".apk"). */
    public static volatile byte[] updateFile;

    static {
        register("clientUser/addActionLog", Backend::addActionLog);
        register("clientUser/register", Backend::register);
        register("clientUser/login", Backend::login);
        register("clientUser/modUserPwd", Backend::modUserPwd);
        register("clientUser/getWiFiAccount", Backend::getWiFiAccount);
        register("clientUser/loginPortal", Backend::loginPortal);
        register("clientUser/logoutPortal", Backend::logoutPortal);
        register("clientUser/deleteOnline", Backend::deleteOnline);
        register("clientUser/feedback", Backend::feedback);
        register("message/getMessageList", Backend::getMessageList);
        register("discover/getNewsList", Backend::getNewsList);
        register("discover/getNewsDetail", Backend::getNewsDetail);
        register("version/getVersion", Backend::getVersion);
        register("dictionary/getDcParams", Backend::getDcParams);
        register("ad/getAdInfo", call -> withData(result(0, "ok"), adColumns));
        register("activity/getActivities", Backend::getActivities);
        register("ssid/getSsidList", Backend::getSsidList);
        reset();
    }

    private Backend() {
    }

    /** Serves ROOT and PAGES on 127.0.0.1:8080 for every host name that stubs/hosts points here. */
    public static void start() {
        StandIn.handle(PORT, ROOT, Backend::serve);
        StandIn.handle(PORT, PAGES, Backend::page);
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

    /** The reply's common part for the replies the app reads as BaseResult (code instead of rcd). */
    static JsonObject coded(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** Forgets everything received and kept, and seeds the data again. */
    public static synchronized void reset() {
        for (List<?> list : List.of(actionLogs, partnerAccounts, online, deletedOnline, feedbacks, messages, news,
                dictionaries, adColumns, activities, hotspots)) {
            list.clear();
        }
        for (Map<?, ?> map : List.of(smsCodes, passwords, sessions, delivered, pages)) {
            map.clear();
        }
        dictionaries.add(obj("stype", "PARTNER_TYPE", "pkey", "0", "pname", "114", "codea", "http://www.baidu.com",
                "codeb", "114 Free|114Free|114free|114 free|114-Free|114_free", "codec", "114 Free", "coded", "0",
                "sortby", 1));
        dictionaries.add(obj("stype", "PARTNER_TYPE", "pkey", "2", "pname", "ChinaNet", "codea",
                "http://www.baidu.com", "codeb", "ChinaNet", "codec", "ChinaNet", "coded", "1", "sortby", 3));
        dictionaries.add(obj("stype", "SERVICE_AGREEMENT_PATH", "pkey", "0", "pname", SITE + PAGES + "agreement.html",
                "sortby", 1));
        dictionaries.add(obj("stype", "COLUMN", "pkey", "1", "pname", "connect", "codea", "1", "sortby", 1));
        adColumns.add(obj("location", 1, "adShowUrl", SITE + PAGES + "ad1.png", "clickUrl", SITE + PAGES + "ad.html"));
        adColumns.add(obj("location", 2, "adShowUrl", SITE + PAGES + "ad2.png", "clickUrl", SITE + PAGES + "ad.html"));
        activities.add(obj("id", 1, "activityName", "Red packets", "activityType", 1, "state", 1, "iconPic",
                SITE + PAGES + "redpacket.png", "iconLocation", "0", "url", SITE + PAGES + "activity.html",
                "startDate", "2020-01-01", "endDate", "2099-12-31", "userType", 0));
        hotspots.add(obj("id", 101, "ssidName", "114 Free", "specId", "114-0101", "partnerId", 0,
                "authenticationWay", "0", "partnerName", "114", "address", "1 East Chang'an Avenue",
                "latitude", "39.9090", "longitude", "116.3970", "mac", "00:11:22:33:44:01", "loginType", 0));
        hotspots.add(obj("id", 102, "ssidName", "114 Free", "specId", "114-0102", "partnerId", 0,
                "authenticationWay", "0", "partnerName", "114", "address", "3 East Chang'an Avenue",
                "latitude", "39.9100", "longitude", "116.3990", "mac", "00:11:22:33:44:02", "loginType", 0));
        hotspots.add(obj("id", 103, "ssidName", "ChinaNet", "specId", "CN-0103", "partnerId", 2,
                "authenticationWay", "1", "partnerName", "ChinaNet", "address", "8 Qianmen Street",
                "latitude", "39.9070", "longitude", "116.4010", "mac", "00:11:22:33:44:03", "loginType", 2));
        hotspots.add(obj("id", 104, "ssidName", "ChinaNet", "specId", "CN-0104", "partnerId", 2,
                "authenticationWay", "1", "partnerName", "ChinaNet", "address", "1 Nanjing Road, Shanghai",
                "latitude", "31.2304", "longitude", "121.4737", "mac", "00:11:22:33:44:04", "loginType", 2));
        messages.add(obj("id", 1, "title", "Welcome", "content", "Free Wi-Fi near you, one tap away.",
                "pushMode", 0, "createTime", "2024-05-01 09:00:00", "ssid", 0));
        messages.add(obj("id", 2, "title", "Maintenance", "content", "The service pauses on Sunday 02:00-03:00.",
                "pushMode", 0, "createTime", "2024-05-02 09:00:00", "ssid", 0));
        messages.add(obj("id", 3, "title", "Hello from 114 Free", "content", "Welcome to this hotspot.",
                "pushMode", 1, "createTime", "2024-05-03 09:00:00", "ssid", 101));
        news.add(obj("id", "1", "title", "Free Wi-Fi in every station", "showUrl", SITE + PAGES + "news1.png",
                "summary", "Stations get free hotspots.", "isTop", 1, "origin", "Wi-Fi News",
                "publishTime", "2024-05-03 08:00:00", "content", "<h1>Free Wi-Fi in every station</h1>",
                "contentType", 0, "isOriginLink", 0));
        news.add(obj("id", "2", "title", "Safer public networks", "summary", "How to check a network.", "isTop", 0,
                "origin", "Wi-Fi News", "publishTime", "2024-05-02 08:00:00",
                "content", "<p>Check the gateway before you log in.</p>", "contentType", 0, "isOriginLink", 0));
        news.add(obj("id", "3", "title", "More hotspots downtown", "summary", "Forty new hotspots.", "isTop", 0,
                "origin", "City Daily", "publishTime", "2024-05-01 08:00:00", "contentType", 1, "isOriginLink", 1,
                "originLinkSite", SITE + PAGES + "news.html"));
        pages.put("agreement.html", "<html><body><h1>Service agreement</h1><p>Use the free hotspots lawfully; "
                + "the service keeps your phone number and usage to run it.</p></body></html>");
        pages.put("activity.html", "<html><body><h1>Red packets</h1><button onclick=\"ShareAPP.shareWeixin(0, "
                + "'Grab a red packet', '" + SITE + PAGES + "redpacket.png', '" + SITE + PAGES + "activity.html', '"
                + SITE + PAGES + "shared.html')\">Share</button></body></html>");
        pages.put("shared.html", "<html><body><p>Thanks for sharing.</p></body></html>");
        pages.put("ad.html", "<html><body><p>An ad's page.</p></body></html>");
        pages.put("news.html", "<html><body><h1>More hotspots downtown</h1></body></html>");
        versionCode = 2;
        versionName = "1.1";
        versionDesc = "Faster logins.";
        forceUpdateBelow = 1;
        updateFile = new byte[40 * 1024];
        for (int i = 0; i < updateFile.length; i++) {
            updateFile[i] = (byte) i;
        }
    }

    // Endpoints

    /** NetStat's upload: {"appId": n, "events": [Event...]}. */
    static Object addActionLog(Call call) {
        for (JsonElement event : call.json().getAsJsonArray("events")) {
            actionLogs.add(event.getAsJsonObject());
        }
        return result(0, "ok");
    }

    /** RegisterReq {account}: sends the phone an SMS code, which becomes the account's password (PasswordResp). */
    static Object register(Call call) {
        String phone = text(call.json(), "account");
        if (!phone.matches("\\d{11}")) {
            return coded(1, "Wrong phone number");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        passwords.put(phone, MD5.crypt(code));
        return coded(0, "Code sent");
    }

    /** LoginRequestApp {account, password (MD5)}: a new token (LoginInfoRespApp). */
    static Object login(Call call) {
        JsonObject req = call.json();
        String phone = text(req, "account");
        String password = passwords.get(phone);
        if (password == null) {
            return result(2, "No such account");
        }
        if (!password.equalsIgnoreCase(text(req, "password"))) {
            return result(1, "Wrong password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(phone, System.currentTimeMillis() + tokenLifetimeMillis));
        JsonObject reply = result(0, "ok");
        reply.addProperty("token", token);
        return reply;
    }

    /** ModifyPWDReq {token, oldPwd, newPwd (MD5)}. */
    static Object modUserPwd(Call call) throws Rejected {
        JsonObject req = call.json();
        String user = user(req);
        if (!passwords.get(user).equalsIgnoreCase(text(req, "oldPwd"))) {
            return result(1, "Wrong old password");
        }
        if (text(req, "newPwd").isEmpty()) {
            return result(2, "No new password");
        }
        passwords.put(user, text(req, "newPwd").toLowerCase());
        return result(0, "ok");
    }

    /** ObtainOnlinePasswordRequestApp {token, partner (-1: all)}: the user's account with each partner,
     *  issued on first asking (ObtainOnlineModelRespApp). */
    static Object getWiFiAccount(Call call) throws Rejected {
        JsonObject req = call.json();
        String user = user(req);
        long partner = number(req, "partner");
        List<JsonObject> accounts = new ArrayList<>();
        for (JsonObject type : dictionaries) {
            if ("PARTNER_TYPE".equals(text(type, "stype")) && (partner == -1 || partner == number(type, "pkey"))) {
                accounts.add(without(partnerAccount(user, type), "user"));
            }
        }
        return withData(result(0, "ok"), accounts);
    }

    /** AuthenticationReq {token, partner, clientIp, wlanUserIp}: logs the user's partner account in for that
     *  address; an account is online at one address at a time. */
    static Object loginPortal(Call call) throws Rejected {
        JsonObject req = call.json();
        String user = user(req);
        JsonObject account = issued(user, number(req, "partner"));
        if (account == null) {
            return result(3, "No account with this partner");
        }
        String name = text(account, "account");
        String ip = text(req, "clientIp");
        online.removeIf(o -> name.equals(text(o, "account")) || ip.equals(text(o, "clientIp")));
        online.add(obj("user", user, "partner", number(req, "partner"), "account", name, "clientIp", ip,
                "wlanUserIp", text(req, "wlanUserIp"), "since", System.currentTimeMillis()));
        return result(0, "ok");
    }

    /** OffLineReq {token, partner, clientIp}: logs that address off. */
    static Object logoutPortal(Call call) throws Rejected {
        JsonObject req = call.json();
        String user = user(req);
        boolean wasOnline = online.removeIf(o -> user.equals(text(o, "user"))
                && number(o, "partner") == number(req, "partner") && text(o, "clientIp").equals(text(req, "clientIp")));
        return wasOnline ? result(0, "ok") : result(4, "Not online");
    }

    /** KickOffLineRequest: a partner account the portal refused (operType 0) is withdrawn and logged off, so
     *  the next getWiFiAccount issues a new one; a failed hotspot (operType 1, mac + "@domain") is kept. */
    static Object deleteOnline(Call call) {
        JsonObject req = call.json();
        deletedOnline.add(req);
        if (number(req, "operType") == 0) {
            String name = text(req, "account");
            partnerAccounts.removeIf(a -> name.equals(text(a, "account")));
            online.removeIf(o -> name.equals(text(o, "account")));
        }
        return result(0, "ok");
    }

    /** CommitUserAdviceRequest {token, feedbackType, content, latitude, Longitude}. */
    static Object feedback(Call call) throws Rejected {
        JsonObject req = call.json();
        req.addProperty("user", user(req));
        if (text(req, "content").trim().isEmpty()) {
            return result(1, "No content");
        }
        feedbacks.add(req);
        return result(0, "ok");
    }

    /** MessageRequest {token, ssid}: the messages for everyone and for that hotspot that the account has not
     *  been given yet (MessageResp). */
    static Object getMessageList(Call call) throws Rejected {
        JsonObject req = call.json();
        Set<Long> given = delivered.computeIfAbsent(user(req), account -> ConcurrentHashMap.newKeySet());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : messages) {
            long ssid = number(message, "ssid");
            if ((ssid == 0 || ssid == number(req, "ssid")) && given.add(number(message, "id"))) {
                list.add(without(message, "ssid"));
            }
        }
        return withData(result(0, "ok"), list);
    }

    /** NewsListReq {isTop, page (from 0), pageSize}: one page of the top or the other news (NewsListResp). */
    static Object getNewsList(Call call) {
        JsonObject req = call.json();
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject item : news) {
            if (number(item, "isTop") == number(req, "isTop")) {
                matching.add(without(item, "content", "contentType", "isOriginLink", "originLinkSite"));
            }
        }
        int size = (int) Math.max(1, number(req, "pageSize"));
        int page = (int) number(req, "page");
        JsonObject reply = coded(0, "ok");
        reply.addProperty("currentPage", page);
        reply.addProperty("totalPage", (matching.size() + size - 1) / size);
        int from = Math.min(page * size, matching.size());
        return withData(reply, matching.subList(from, Math.min(from + size, matching.size())));
    }

    /** BaseRequestID {id}: a news item's content or link (NewsDetailResp). */
    static Object getNewsDetail(Call call) {
        String id = text(call.json(), "id");
        for (JsonObject item : news) {
            if (id.equals(text(item, "id"))) {
                JsonObject reply = coded(0, "ok");
                reply.add("data", obj("id", number(item, "id"), "content", text(item, "content"),
                        "contentType", number(item, "contentType"), "isOriginLink", number(item, "isOriginLink"),
                        "originLinkSite", text(item, "originLinkSite")));
                return reply;
            }
        }
        return coded(1, "No such news");
    }

    /** AppUpdateRequest {versionCode}: the latest version, whether it is newer and whether it is forced
     *  (AppUpdateRespApp). */
    static Object getVersion(Call call) {
        long have = number(call.json(), "versionCode");
        JsonObject data = coded(0, "ok");
        data.addProperty("versionName", versionName);
        data.addProperty("versionCode", String.valueOf(versionCode));
        data.addProperty("url", SITE + PAGES + "freewifi-" + versionName + ".apk");
        data.addProperty("desc", versionDesc);
        data.addProperty("forceupdate", have < forceUpdateBelow ? "1" : "0");
        data.addProperty("isUpgrade", have < versionCode ? 1 : 0);
        data.addProperty("versionSize", updateFile.length);
        JsonObject reply = result(0, "ok");
        reply.add("data", data);
        return reply;
    }

    /** DictionaryRequest {stype, pkey (optional)}: the entries of that type, in their order (DictionaryResp). */
    static Object getDcParams(Call call) {
        JsonObject req = call.json();
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject entry : dictionaries) {
            if (text(entry, "stype").equals(text(req, "stype"))
                    && (text(req, "pkey").isEmpty() || text(entry, "pkey").equals(text(req, "pkey")))) {
                entries.add(entry);
            }
        }
        entries.sort(Comparator.comparingLong(entry -> number(entry, "sortby")));
        return withData(result(0, "ok"), entries);
    }

    /** ActivityReq: the campaigns running today (ActivityMiddleResp). */
    static Object getActivities(Call call) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<JsonObject> running = new ArrayList<>();
        for (JsonObject activity : activities) {
            if (number(activity, "state") == 1 && text(activity, "startDate").compareTo(today) <= 0
                    && text(activity, "endDate").compareTo(today) >= 0) {
                running.add(activity);
            }
        }
        return withData(coded(0, "ok"), running);
    }

    /** SsidRequest {latitude, longitude, distance (m), limit}: the hotspots that near, nearest first, with their
     *  distance in metres (SSIDListModelApp). */
    static Object getSsidList(Call call) {
        JsonObject req = call.json();
        double latitude = Double.parseDouble(text(req, "latitude"));
        double longitude = Double.parseDouble(text(req, "longitude"));
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject hotspot : hotspots) {
            long metres = Math.round(metres(latitude, longitude, Double.parseDouble(text(hotspot, "latitude")),
                    Double.parseDouble(text(hotspot, "longitude"))));
            if (metres <= number(req, "distance")) {
                JsonObject found = hotspot.deepCopy();
                found.addProperty("distance", String.valueOf(metres));
                near.add(found);
            }
        }
        near.sort(Comparator.comparingLong(hotspot -> number(hotspot, "distance")));
        long limit = req.has("limit") ? number(req, "limit") : near.size();
        return withData(result(0, "ok"), near.subList(0, (int) Math.min(limit, near.size())));
    }

    // The work behind the endpoints

    /** The account the call's token belongs to, or the refusal the app answers by asking for a login. */
    static String user(JsonObject req) throws Rejected {
        String token = text(req, "token");
        if (token.isEmpty()) {
            throw new Rejected(NO_TOKEN, "Please log in");
        }
        Session session = sessions.get(token);
        if (session == null) {
            throw new Rejected(UNKNOWN_TOKEN, "Token unknown, please log in again");
        }
        if (session.expiresAt < System.currentTimeMillis()) {
            throw new Rejected(TOKEN_EXPIRED, "Token expired, please log in again");
        }
        return session.account;
    }

    static JsonObject issued(String user, long partner) {
        for (JsonObject account : partnerAccounts) {
            if (user.equals(text(account, "user")) && partner == number(account, "partner")) {
                return account;
            }
        }
        return null;
    }

    /** The user's account with the partner that dictionary entry names, issued when there is none. */
    static synchronized JsonObject partnerAccount(String user, JsonObject type) {
        JsonObject account = issued(user, number(type, "pkey"));
        if (account == null) {
            account = obj("user", user, "partner", number(type, "pkey"), "account", String.format("wf%05d@%s.example",
                    SERIAL.incrementAndGet(), text(type, "pname").toLowerCase()), "password",
                    String.format("%08d", RANDOM.nextInt(100000000)), "ssids", text(type, "codeb"),
                    "validateUrl", text(type, "codea"), "logoutURL", null);
            partnerAccounts.add(account);
        }
        return account;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** PAGES: an HTML page from pages, a generated image for a .png name, the update file for a .apk name. */
    static void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PAGES.length());
        if (name.endsWith(".apk")) {
            StandIn.reply(exchange, 200, "application/vnd.android.package-archive", updateFile);
        } else if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(name.hashCode() & 0x7f7f7f | 0x404040);
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StandIn.reply(exchange, 200, "image/png", png.toByteArray());
        } else if (pages.containsKey(name)) {
            StandIn.reply(exchange, 200, "text/html; charset=utf-8", pages.get(name).getBytes(StandardCharsets.UTF_8));
        } else {
            StandIn.reply(exchange, 404, "text/plain", ("no page " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    static JsonObject without(JsonObject object, String... names) {
        JsonObject copy = object.deepCopy();
        for (String name : names) {
            copy.remove(name);
        }
        return copy;
    }

    static JsonObject withData(JsonObject reply, List<JsonObject> data) {
        JsonArray array = new JsonArray();
        data.forEach(array::add);
        reply.add("data", array);
        return reply;
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static long number(JsonObject object, String name) {
        String value = text(object, name);
        return value.isEmpty() ? 0 : (long) Double.parseDouble(value);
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
            Object answer;
            try {
                answer = endpoint.answer(new Call(name, headers, body));
            } catch (Rejected rejected) {
                answer = rejected.reply;
            }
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
