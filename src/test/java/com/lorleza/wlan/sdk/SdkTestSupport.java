/*
 * The shared setup for Robolectric tests of the SDK. The constructor resets the SDK's static
 * state, loads WlanServer with five portal entries and three accounts, stores the server host
 * setting, and starts a daemon thread that joins whatever network the SDK enables. register
 * installs a listener that appends each message to events, which heard searches under the same
 * lock, and await runs the main looper while polling a condition. stop ends the join thread and
 * resets static state again, so each test pairs construction with stop.
 */
package com.lorleza.wlan.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.lorleza.wlan.sdk.api.ConnectState;
import com.lorleza.wlan.sdk.api.EventListener;
import com.lorleza.wlan.sdk.api.PlanType;
import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connection.SdkManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CarrierPortals;
import standin.WlanServer;

/**
 * What the SDK tests share: each test starts the SDK as a fresh app process would (its static state
 * as first loaded, its handler threads stopped), the vendor's server stand-in with a portal table of
 * five networks, Wi-Fi that joins what the SDK enables, and the app's register call.
 */
public final class SdkTestSupport {
    public static final String APP_KEY = "test-app-key";
    /**
     * SSIDs that match entries in the portal table built in the constructor. BSSID is the access
     * point used when no scan entry supplies one.
     */
    public static final String CMCC = "CMCC", TELECOM = "ChinaNet", FREE = "Free", BSSID = "aa:bb:cc:00:00:01";
    /** A network of carrier 25 (WISPr), and a second access point of a network. */
    public static final String HOTEL = "Hotel", OTHER_AP = "aa:bb:cc:00:00:03";
    /**
     * Each static, non-final field of the SDK package, mapped to the value it had when collected.
     * It is filled once per JVM by the first restartProcess call.
     */
    private static Map<Field, Object> firstLoaded;

    /**
     * Robolectric's Application for the current test.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    public final WlanServer server = new WlanServer(APP_KEY);
    /**
     * Every message the registered listener receives. Access is guarded by synchronizing on the
     * list itself.
     */
    public final List<JSONObject> events = new ArrayList<>();
    /**
     * volatile, so the join thread sees stop() clearing it.
     */
    private volatile boolean joining = true;

    public SdkTestSupport() throws Exception {
        // The reset runs before any other setup, so state left by an earlier test in the same JVM
        // cannot leak in.
        restartProcess();
        // Each entry gives an SSID, its carrier number and portal type, plus an optional Priority
        // or PauseTimeout, for WlanServer to serve.
        server.portals = new JSONArray()
                .put(new JSONObject().put("SSID", CMCC).put("Carrier", 1).put("Type", "AccountPortal").put("Priority", 2))
                .put(new JSONObject().put("SSID", TELECOM).put("Carrier", 2).put("Type", "AccountPortal").put("Priority", 1))
                .put(new JSONObject().put("SSID", "Shop").put("Carrier", 6).put("Type", "TokenPortal"))
                .put(new JSONObject().put("SSID", "Campus").put("Carrier", 5).put("Type", "TokenPortal").put("PauseTimeout", 60))
                .put(new JSONObject().put("SSID", HOTEL).put("Carrier", 25).put("Type", "AccountPortal"));
        // One account each for carriers 1, 2 and 25. The two TokenPortal networks, carriers 5 and
        // 6, have none.
        server.accounts = new JSONArray()
                .put(new JSONObject().put("Carrier", 1).put("UserName", "cmccuser").put("Password", "pw1"))
                .put(new JSONObject().put("Carrier", 2).put("UserName", "ctuser").put("Password", "pw2"))
                // carrier 25's WISPr login adds nothing to a name without '@': its account names the portal's domain
                .put(new JSONObject().put("Carrier", 25).put("UserName", "ctuser@wlan.sck.chntel.com").put("Password", "pw2"));
        // the stored server-host setting points the SDK at the stand-in
        app.getSharedPreferences("wlan_sdk", Context.MODE_PRIVATE).edit().putString(Constants.serverHostKey, WlanServer.URL).commit();
        // A daemon thread, so it cannot keep the JVM alive after the tests finish.
        Thread joiner = new Thread(this::join);
        joiner.setDaemon(true);
        joiner.start();
    }

    public CarrierPortals portal(CarrierPortals.Kind kind) {
        // Only Kind.CMCC gets the carrier-1 credentials. Every other kind uses the carrier-2 ones,
        // matching server.accounts.
        return new CarrierPortals(kind, kind == CarrierPortals.Kind.CMCC ? "cmccuser" : "ctuser",
                kind == CarrierPortals.Kind.CMCC ? "pw1" : "pw2", Constants.SIGN_KEY, Constants.TOKEN_KEY);
    }

    /** The app's register call. */
    public ResultCode register() throws Exception {
        // Appends under the events lock because heard reads the list from the test thread while
        // the SDK may call back from its handler threads.
        EventListener listener = message -> {
            synchronized (events) {
                events.add(message);
            }
        };
        // Registers with a time plan, the test key and this listener, passing the Application as
        // the context.
        return SdkManager.getInstance().register(new JSONObject().put(Constants.KEY_CONTEXT, app)
                .put(Constants.KEY_PLAN_TYPE, PlanType.TimePlan).put(Constants.KEY_APP_KEY, APP_KEY)
                .put(Constants.KEY_EVENT_LISTENER, listener));
    }

    /** The app's login call for a free hotspot (OnlineLoginTask.lorleZaConnect). */
    public static JSONObject loginOptions(String ssid, String bssid, int timeLimit) throws Exception {
        // Uses a fixed Uid and the given network. TimeLimit is passed through unchanged.
        return new JSONObject().put("TimeLimit", timeLimit).put("Uid", "0123456789abcdef").put("SSID", ssid).put("BSSID", bssid);
    }

    public static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        // 2412 is the frequency in MHz, which is channel 1 of the 2.4 GHz band.
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, level, 2412);
    }

    public void scanResults(ScanResult... results) {
        // Replaces the whole scan list the SDK sees.
        shadowOf(wifi).setScanResults(Arrays.asList(results));
    }

    /** Puts the device on a network, as Wi-Fi does once a join completes. */
    public void connectTo(String ssid, String bssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID(ssid);
        shadow.setBSSID(bssid);
        // COMPLETED plus an IP address make the device read as associated and addressed.
        shadow.setSupplicantState(SupplicantState.COMPLETED);
        shadow.setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 2}));
        shadow.setMacAddress("aa:bb:cc:00:00:02");
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Joins each network the SDK enables (to the BSSID it names, else the strongest one in the scan). */
    private void join() {
        // The last enabled network already joined, so each enable is acted on only once.
        Pair<Integer, Boolean> joined = null;
        while (joining) {
            try {
                Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
                // Pair compares by content, so enabling the same network id with the same flag
                // again does not rejoin it.
                if (enabled != null && !enabled.equals(joined)) {
                    joined = enabled;
                    WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(enabled.first);
                    // WifiConfiguration keeps SSIDs in quotes. They are stripped so they can be
                    // compared with scan results.
                    String ssid = config.SSID.replace("\"", "");
                    String bssid = config.BSSID;
                    for (ScanResult result : wifi.getScanResults()) {
                        // With no BSSID in the config, the first scan entry with a matching SSID
                        // is used, in scan-list order.
                        if (bssid == null && result.SSID.equals(ssid)) {
                            bssid = result.BSSID;
                        }
                    }
                    // Falls back to the fixed BSSID when the network is not in the scan list.
                    connectTo(ssid, bssid == null ? BSSID : bssid);
                }
                Thread.sleep(50);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    public void stop() throws Exception {
        // The join loop stops within one 50 ms poll, and then the SDK's state is reset.
        joining = false;
        restartProcess();
    }

    /** Waits for condition, running what the SDK posts to the main looper meanwhile. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds. The condition is checked before each idle, so a condition
        // that is already true returns without running the looper.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            // idle runs the tasks already posted to the main looper, which Robolectric does not
            // run on its own while the test thread is blocked here.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    public File file(byte[] name) {
        // The name bytes are decoded with the platform charset and resolved under the app's files
        // directory.
        return app.getFileStreamPath(new String(name));
    }

    /** Whether the listener heard state (with reason, when given). */
    public boolean heard(ConnectState state, Object reason) {
        synchronized (events) {
            for (JSONObject event : events) {
                // Compares by identity, so state and reason must be the same objects the SDK put
                // into the event. A null reason matches any reason.
                if (event.opt(Constants.KEY_CONNECT_STATE) == state && (reason == null || event.opt(Constants.KEY_OFFLINE_REASON) == reason)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The SDK keeps process-wide singletons; a test JVM is one process for many tests. This stops the
     * SDK's handler threads and puts every static field of its classes back as first loaded.
     */
    public static void restartProcess() throws Exception {
        // The snapshot is taken only on the first call. The constructor makes that call before any
        // test code runs, so the recorded values are those of a fresh load.
        if (firstLoaded == null) {
            firstLoaded = new LinkedHashMap<>();
            // Finds the package directory through SdkManager's compiled class file, which works
            // only when the classes are loaded from a directory rather than a jar.
            File manager = new File(SdkManager.class.getClassLoader().getResource("com/lorleza/wlan/sdk/connection/SdkManager.class").toURI());
            // Two getParentFile calls go from the connection directory up to the package root that
            // matches the package name passed in.
            collect(manager.getParentFile().getParentFile(), "com.lorleza.wlan.sdk");
        }
        // Quits the loopers of SdkManager's two static handlers so their threads end before the
        // fields are put back to their first values.
        for (String name : new String[] {"uiHandler", "handler"}) {
            Field field = SdkManager.class.getDeclaredField(name);
            field.setAccessible(true);
            Handler handler = (Handler) field.get(null);
            if (handler != null) {
                handler.getLooper().quit();
            }
        }
        for (Map.Entry<Field, Object> entry : firstLoaded.entrySet()) {
            // set(null, ...) writes a static field. Only non-final statics were collected, so only
            // those are restored.
            entry.getKey().set(null, entry.getValue());
        }
    }

    /**
     * Recurses into subdirectories and builds each package name from the directory names.
     */
    private static void collect(File dir, String pkg) throws Exception {
        for (File file : dir.listFiles()) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, pkg + "." + name);
            } else if (name.endsWith(".class")) {
                // Drops the 6 characters of ".class" to get the class name. initialize is true, so
                // static initializers run before the field values are read. Nested classes have
                // their own class files and are collected as well.
                Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), true, SdkManager.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    // Only non-final statics are recorded, since final fields cannot be reset
                    // through reflection.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        firstLoaded.put(field, field.get(null));
                    }
                }
            }
        }
    }
}
