/*
 * Tests WifiHelper against a scan list set on Robolectric's WifiManager. classifyScanResults takes
 * free SSID sets and partner sets and returns groups of SSIDSet, each holding the access points
 * seen for one name. buildSsidSets groups server-listed access points by name and position and
 * takes their signal from the current scan. names flattens a group into name/APType/signalLevel
 * strings, so order, type and level are checked in one assertion.
 */
package com.mellerex.freewifi.wifimgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.mellerex.freewifi.models.ssid.NewSSIDSet;
import com.mellerex.freewifi.models.ssid.SSIDModelApp;
import com.mellerex.freewifi.models.ssid.SSIDSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {

	private WifiManager wifiManager;

	@Before
	public void setUp() {
		wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	private static ScanResult scan(String ssid, String bssid, String caps, int level) {
		// Every result uses frequency 2412; only SSID, BSSID, capabilities and level vary.
		return ShadowScanResult.newInstance(ssid, bssid, caps, level, 2412);
	}

	private static SSIDModelApp ap(String name, String mac, String lat, String lng) {
		SSIDModelApp ap = new SSIDModelApp();
		ap.ssidName = name;
		ap.mac = mac;
		ap.latitude = lat;
		ap.longitude = lng;
		return ap;
	}

	private static List<String> names(NewSSIDSet group) {
		List<String> names = new ArrayList<String>();
		for (SSIDSet set : group.ssidSets) {
			// For example, 114 Free/0/-50.
			names.add(set.ssidName + "/" + set.APType + "/" + set.signalLevel);
		}
		return names;
	}

	@Test
	public void scanResultsAreGroupedIntoFreeAndOtherHotspotsAndSorted() {
		// A saved network with a key. HomeNet's scan result then lands in the first group with
		// APType 1.
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"HomeNet\"";
		saved.preSharedKey = "*";
		wifiManager.addNetwork(saved);
		// The scan holds two spellings of the free SSID, two Locked access points, an empty SSID
		// and an entry at -200. Neither of the last two appears in any group below.
		shadowOf(wifiManager).setScanResults(Arrays.asList(
				scan("Cafe", "c0:00:00:00:00:01", "[ESS]", -80),
				scan("114 Free", "aa:00:00:00:00:01", "[ESS]", -60),
				scan("PartnerNet", "bb:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -70),
				scan("114Free", "aa:00:00:00:00:02", "", -50),
				scan("HomeNet", "dd:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40),
				scan("Locked", "ee:00:00:00:00:01", "[WEP][ESS]", -65),
				scan("Locked", "ee:00:00:00:00:02", "[WEP][ESS]", -55),
				scan("", "ff:00:00:00:00:01", "[ESS]", -30),
				scan("Faint", "ff:00:00:00:00:02", "[ESS]", -200)));

		SSIDSet free = new SSIDSet();
		free.ssidName = "114 Free";
		// ssidSetName lists the spellings, and scans under both 114 Free and 114Free end up in
		// this one set.
		free.ssidSetName = "114 Free|114Free";
		free.partnerId = 0;
		SSIDSet partner = new SSIDSet();
		partner.ssidName = "PartnerNet";
		// Only the first of these two MACs is in the scan. The listAP size of 2 checked below
		// shows the unseen access point is kept too.
		partner.addAP(ap("PartnerNet", "bb:00:00:00:00:01", "23.1", "113.3"));
		partner.addAP(ap("PartnerNet", "bb:00:00:00:00:02", "23.2", "113.4"));

		List<NewSSIDSet> groups = WifiHelper.getInstance().classifyScanResults(Arrays.asList(free),
				Arrays.asList(partner));

		// Two groups: type 0 holds the free, saved and partner sets, and type 1 holds the rest.
		assertEquals(2, groups.size());
		assertEquals(0, groups.get(0).type);
		// The free set comes first; the others follow by their strongest signal.
		assertEquals(Arrays.asList("114 Free/0/-50", "HomeNet/1/-40", "PartnerNet/2/-70"), names(groups.get(0)));
		SSIDSet freeSet = groups.get(0).ssidSets.get(0);
		// Both spellings' access points are merged into the one free set.
		assertEquals(2, freeSet.listAP.size());
		assertEquals("114 Free|114Free", freeSet.ssidSetName);
		assertEquals(2, groups.get(0).ssidSets.get(2).listAP.size());
		assertEquals(1, groups.get(1).type);
		// Locked's level is -55, the better of -65 and -55, so it sorts before Cafe at -80.
		assertEquals(Arrays.asList("Locked/-1/-55", "Cafe/-2/-80"), names(groups.get(1)));
		// The WEP capabilities string is what gives this access point the WEP cipher type.
		assertEquals(WifiCipherType.WIFICIPHER_WEP, groups.get(1).ssidSets.get(0).listAP.get(0).wifiCipherType);

		// A lookup by any spelling in ssidSetName returns this same set instance.
		assertSame(freeSet, WifiHelper.findSetByName("114Free", groups));
	}

	@Test
	public void serverHotspotsAreGroupedByPlaceAndTakeTheirScannedLevel() {
		// Only the second access point's MAC is in the scan, at -48.
		shadowOf(wifiManager).setScanResults(Arrays.asList(scan("ChinaNet", "11:00:00:00:00:02", "[ESS]", -48)));
		List<SSIDSet> sets = WifiHelper.getInstance().buildSsidSets(Arrays.asList(
				ap("ChinaNet", "11:00:00:00:00:01", "23.1", "113.3"),
				ap("ChinaNet", "11:00:00:00:00:02", "23.1", "113.3"),
				ap("ChinaNet", "11:00:00:00:00:03", "23.5", "113.3")));

		// The first two share latitude 23.1 and longitude 113.3 and form one set. The third, at
		// 23.5, forms its own, so the same name at a different place gives separate sets.
		assertEquals(2, sets.size());
		assertEquals(2, sets.get(0).listAP.size());
		// The set takes the level of its one scanned access point.
		assertEquals(-48, sets.get(0).getLevel());
		assertEquals(1, sets.get(1).listAP.size());
		// With none of its access points in the scan, the set's level is -1000.
		assertEquals(-1000, sets.get(1).getLevel());
	}
}
