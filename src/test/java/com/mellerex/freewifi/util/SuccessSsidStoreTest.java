package com.mellerex.freewifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mellerex.freewifi.models.ssid.SuccessConnSSID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuccessSsidStoreTest {

	@Test
	public void keepsTheLastSuccessfulHotspotUntilCleared() {
		assertNull(SuccessSsidStore.loadSuccessSsid());

		SuccessConnSSID first = new SuccessConnSSID();
		first.ssid = "114 Free";
		SuccessSsidStore.saveSuccessSsid(first);

		SuccessConnSSID ssid = new SuccessConnSSID();
		ssid.ssid = "ChinaNet";
		ssid.bssid = "00:11:22:33:44:55";
		ssid.loginName = "user@wlan.example";
		ssid.loginPWD = "pw";
		ssid.logoffURL = "http://portal.example:8080/logoff";
		ssid.ACIP = "10.0.0.1";
		ssid.userIP = "10.0.0.23";
		ssid.connectWiFiKind = 2;
		ssid.partnerId = 2;
		ssid.authenticationWay = "1";
		SuccessSsidStore.saveSuccessSsid(ssid);

		SuccessConnSSID loaded = SuccessSsidStore.loadSuccessSsid();
		assertEquals(ssid.toString(), loaded.toString());

		SuccessSsidStore.clearSuccessSsid();
		assertNull(SuccessSsidStore.loadSuccessSsid());
	}
}
