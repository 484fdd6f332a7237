/*
 * Feeds one scan of six access points to the SDK and checks which hotspots it keeps for a login
 * and in what order. The test registers, sets the scan results, then sends the scan-results
 * broadcast. The SDK handles the scan off the test thread, so the test awaits the AvailableCarrier
 * event before reading anything. The ranking must agree in three places: DeviceInfo's indexed SSID
 * and BSSID, SdkManager's current SSID, and the SSID list of the last event.
 */
package com.lorleza.wlan.sdk.connection;

import static com.lorleza.wlan.sdk.SdkTestSupport.CMCC;
import static com.lorleza.wlan.sdk.SdkTestSupport.TELECOM;
import static com.lorleza.wlan.sdk.SdkTestSupport.await;
import static com.lorleza.wlan.sdk.SdkTestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.lorleza.wlan.sdk.SdkTestSupport;
import com.lorleza.wlan.sdk.api.ConnectState;
import com.lorleza.wlan.sdk.config.Constants;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which hotspots a scan offers for a login, and in what order. */
@RunWith(RobolectricTestRunner.class)
public class HotspotChoiceTest {
    private SdkTestSupport sdk;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed ones too, and stops what SdkTestSupport started.
        sdk.stop();
    }

    @Test
    public void ranksTheKnownOpenHotspotsByPriorityThenSignal() throws Exception {
        sdk = new SdkTestSupport();
        sdk.register();
        sdk.scanResults(scan(TELECOM, "aa:bb:cc:00:00:11", "[ESS]", -40), scan(CMCC, "aa:bb:cc:00:00:12", "[ESS]", -65),
                scan(CMCC, "aa:bb:cc:00:00:13", "[ESS]", -55), scan("Cafe", "aa:bb:cc:00:00:14", "[ESS]", -30),
                scan("Shop", "aa:bb:cc:00:00:15", "[ESS]", -75), scan("Home", "aa:bb:cc:00:00:16", "[WPA2-PSK-CCMP][ESS]", -30));
        sdk.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        await("the scan's event", () -> sdk.heard(ConnectState.AvailableCarrier, null));
        DeviceInfo device = DeviceInfo.getInstance();
        // CMCC's priority beats ChinaNet's signal; the unknown, too weak and secured ones are left out
        assertEquals(CMCC, device.getSsidAt(0));
        // Of the two CMCC access points, -55 dBm beats -65, so the one whose BSSID ends in 13 is
        // kept. The CMCC SSID takes only one slot in the list.
        assertEquals("aa:bb:cc:00:00:13", device.getBssidAt(0));
        assertEquals(TELECOM, device.getSsidAt(1));
        assertNull(device.getSsidAt(2));
        assertEquals(CMCC, SdkManager.getInstance().getCurrentSsid());
        JSONObject event = sdk.events.get(sdk.events.size() - 1);
        assertEquals(Arrays.asList(CMCC, TELECOM), event.get(Constants.KEY_SSID_LIST));
    }
}
