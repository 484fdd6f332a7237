/*
 * Drives the SDK through SdkManager's singleton the way an app calls it: register, login, logout,
 * the nearby-hotspot list, a session's heartbeats and time limit, and the retry of a report the
 * server refused. setUp gives every test a fresh SdkTestSupport and tearDown stops it, so server
 * counters and portal state start over for each test. Time-driven work is moved on with
 * ShadowSystemClock and then awaited, because the SDK's timers run on its own thread.
 */
package com.lorleza.wlan.sdk.connection;

import static com.lorleza.wlan.sdk.SdkTestSupport.BSSID;
import static com.lorleza.wlan.sdk.SdkTestSupport.CMCC;
import static com.lorleza.wlan.sdk.SdkTestSupport.await;
import static com.lorleza.wlan.sdk.SdkTestSupport.loginOptions;
import static com.lorleza.wlan.sdk.SdkTestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;

import com.lorleza.wlan.sdk.SdkTestSupport;
import com.lorleza.wlan.sdk.api.ConnectState;
import com.lorleza.wlan.sdk.api.HotspotInfo;
import com.lorleza.wlan.sdk.api.OfflineReason;
import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.api.SessionInfo;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.offline.OfflineSessionManager;
import com.lorleza.wlan.sdk.storage.FileStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import standin.CarrierPortals;

/** The SDK's jobs C1-C6, through SdkManager as the app calls it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    /**
     * Puts one open CMCC access point at BSSID, at -50 dBm, into the scan before registering. It
     * then logs in with timeLimit as the session's time limit; 1800 shows up later as
     * OfflineSessionManager's count limit for CMCC.
     */
    private ResultCode login(int timeLimit) throws Exception {
        sdk.scanResults(scan(CMCC, BSSID, "[ESS]", -50));
        sdk.register();
        return SdkManager.getInstance().login(loginOptions(CMCC, BSSID, timeLimit));
    }

    @Test
    public void registersWithTheVendorsServer() throws Exception {
        assertEquals(ResultCode.Success, sdk.register());
        // Exactly one negotiation with the server happens per register.
        assertEquals(1, sdk.server.negotiations);
        assertTrue(FileStore.getBoolean(Constants.KEY_REGISTERED, false));
        assertTrue(SdkManager.getInstance().isInitialized());
    }

    @Test
    public void logsInToTheCarriersPortalWithAnAccountFromTheServer() throws Exception {
        CarrierPortals portal = sdk.portal(CarrierPortals.Kind.CMCC);
        assertEquals(ResultCode.Success, login(1800));
        assertTrue(portal.online);
        // WifiInfo.getSSID returns the SSID wrapped in double quotes, so the quotes are stripped
        // before comparing.
        assertEquals(CMCC, sdk.wifi.getConnectionInfo().getSSID().replace("\"", ""));
        assertEquals(1800, OfflineSessionManager.getInstance().getSessionCountLimit(CMCC));
        assertTrue(sdk.heard(ConnectState.Authenticating, null));
        // the session list carries the login's result
        assertEquals(ResultCode.Success, ((SessionInfo) SdkManager.getInstance().getNearbyAccessPoints(new JSONObject()).get(0)).result);
    }

    @Test
    public void aLoginWithoutTheAppsUidEndsTheCall() throws Exception {
        sdk.register();
        // The options carry only SSID and no app uid, so login answers ParametersMismatch. The
        // logging-in flag must be clear again afterwards.
        assertEquals(ResultCode.ParametersMismatch, SdkManager.getInstance().login(new JSONObject().put("SSID", CMCC)));
        assertFalse(SdkManager.getInstance().isLoggingIn());
    }

    @Test
    public void logsOutOfThePortalAndEndsTheSession() throws Exception {
        CarrierPortals portal = sdk.portal(CarrierPortals.Kind.CMCC);
        login(1800);
        assertEquals(ResultCode.Success, SdkManager.getInstance().logout(new JSONObject().put("SSID", CMCC)));
        // Logout both takes the portal offline and drops the CMCC session from
        // OfflineSessionManager.
        assertFalse(portal.online);
        assertFalse(OfflineSessionManager.getInstance().hasSession(CMCC));
    }

    @Test
    public void listsTheNearbyHotspotsItCanServe() throws Exception {
        // The server knows one access point, the BSSID ending in 09, with HotspotType 2. Its
        // Merchant info is a JSON string nested inside the JSON.
        sdk.server.accessPoints = new JSONArray().put(new JSONObject().put("BSSID", "aa:bb:cc:00:00:09").put("HotspotType", 2)
                .put("Merchant", new JSONObject().put("Scene", "Cafe").put("Lng", "116.3").put("Lat", "39.9").toString()));
        sdk.register();
        ArrayList<ScanResult> results = new ArrayList<>(Arrays.asList(scan(CMCC, BSSID, "[ESS]", -50),
                scan("Shop", "aa:bb:cc:00:00:09", "[WPA2-PSK-CCMP][ESS]", -60), scan("Unknown", "aa:bb:cc:00:00:0a", "[ESS]", -40)));
        ArrayList<?> nearby = SdkManager.getInstance().getNearbyAccessPoints(new JSONObject().put(Constants.KEY_SCAN_RESULTS, results));
        // Of the three scans, CMCC is kept as a known carrier and Shop as the BSSID on the
        // server's list. Unknown matches neither and is dropped, leaving two.
        assertEquals(2, nearby.size());
        HotspotInfo carrier = (HotspotInfo) nearby.get(0);
        assertEquals(CMCC, carrier.ssid);
        assertEquals(1, carrier.channel);
        assertNull(carrier.merchantInfo);
        HotspotInfo shop = (HotspotInfo) nearby.get(1);
        assertEquals("Shop", shop.ssid);
        assertEquals(2, shop.securityType);
        assertEquals("Cafe", shop.merchantInfo.scene);
        // The location is Lng then Lat joined by a comma: 116.3 and 39.9 give 116.3,39.9.
        assertEquals("116.3,39.9", shop.merchantInfo.location);
    }

    @Test
    public void keepsTheSessionWithHeartbeatsUntilItsTimeIsUp() throws Exception {
        // the server's settings: session checks every 10 s; the first heartbeat goes 2 minutes after register.
        // All within 40 s of the login: then the network check (NetworkBlockTask) ends a carrier session,
        // since the ping's host and answer are hidden strings and it never gets through.
        sdk.server.intSettings = new JSONObject().put(Constants.KEY_HTTP_CONNECT_TIMEOUT, 10000);
        CarrierPortals portal = sdk.portal(CarrierPortals.Kind.CMCC);
        sdk.register();
        // Timeline: the login comes 100 s after register. Another 25 s is 125 s, past the first
        // heartbeat at 120 s but only 25 s into the 30 s limit, so the session still exists. Ten
        // more seconds make 35 s, past the limit, which brings the logout, the session's end and
        // the Offline event.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        assertEquals(ResultCode.Success, login(30));
        // Counted after the login, so the await below waits for a request the login itself did not
        // make.
        int requestsAfterLogin = sdk.server.sessionRequests;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(25));
        await("a heartbeat", () -> sdk.server.sessionRequests > requestsAfterLogin);
        assertTrue(OfflineSessionManager.getInstance().hasSession(CMCC));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        await("the logout at the time limit", () -> portal.logouts == 1);
        await("the session's end", () -> !OfflineSessionManager.getInstance().hasSession(CMCC));
        await("the offline event", () -> sdk.heard(ConnectState.Offline, OfflineReason.OfflineLimitationReached));
    }

    @Test
    public void keepsAFailedResultReportAndSendsItOnceTheServerAnswers() throws Exception {
        sdk.scanResults(scan(CMCC, BSSID, "[ESS]", -50));
        sdk.register();
        sdk.server.failing = true;
        assertEquals(ResultCode.CommunicateServerStatusError, SdkManager.getInstance().login(loginOptions(CMCC, BSSID, 1800)));
        // The 31 s of clock and the real second of sleep give the SDK's thread time to store the
        // refused report in the retry file.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        Thread.sleep(1000);
        assertTrue(sdk.file(Constants.GENERIC_RETRY_FILE).exists());
        sdk.server.failing = false;
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // Once the server answers again, advancing a minute sends the stored report and deletes
        // its file. The report that reaches the server carries the app key.
        await("the report", () -> !sdk.file(Constants.GENERIC_RETRY_FILE).exists());
        assertEquals(SdkTestSupport.APP_KEY, sdk.server.reports().get(0).getString(Constants.appKeyKey));
    }
}
