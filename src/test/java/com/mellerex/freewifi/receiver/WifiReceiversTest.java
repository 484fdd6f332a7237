/*
 * Checks, under Robolectric, that system Wi-Fi broadcasts sent to the application come back out on
 * the app's LocalBroadcastManager with the expected action. listenLocally registers one local
 * receiver for three actions and records each action it gets into a shared list. deliver clears
 * that list, sends a global broadcast and drains the main looper, so every receiver and anything
 * it posts has run before the list is read. The connection tests also check the latest toast text.
 */
package com.mellerex.freewifi.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mellerex.freewifi.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/** The manifest's Wi-Fi receivers turn system broadcasts into the app's local ones. */
@RunWith(RobolectricTestRunner.class)
public class WifiReceiversTest {

	private Application app;
	/**
	 * Holds the actions seen locally, in arrival order. deliver clears it, so each assertion sees
	 * only what one intent caused, and a duplicate re-broadcast would show as a second entry.
	 */
	private final List<String> local = new ArrayList<String>();

	@Before
	public void listenLocally() {
		app = RuntimeEnvironment.getApplication();
		// Only these three actions are listened for, so a receiver re-broadcasting under any other
		// action leaves the list empty and fails the equality checks.
		IntentFilter filter = new IntentFilter(AppConfig.scanResultAction);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				local.add(intent.getAction());
			}
		}, filter);
	}

	private List<String> deliver(Intent intent) {
		local.clear();
		app.sendBroadcast(intent);
		// Draining the main looper runs the receivers and anything they post before the list is
		// read; without it the list could still be empty.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the live list, not a copy, so it must be compared before the next deliver call
		// clears it.
		return local;
	}

	@Test
	public void scanResultsAndSignalChangesAskForANewList() {
		assertEquals(List.of(AppConfig.scanResultAction),
				deliver(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
		// RSSI changes map to the same local action as new scan results, with one entry per
		// broadcast.
		assertEquals(List.of(AppConfig.scanResultAction), deliver(new Intent(WifiManager.RSSI_CHANGED_ACTION)));
	}

	@Test
	public void wifiSwitchAndConnectionChangesArePassedOn() {
		Intent state = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
		state.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
		// Wi-Fi on/off changes keep their system action when they are passed on locally.
		assertEquals(List.of(WifiManager.WIFI_STATE_CHANGED_ACTION), deliver(state));

		// The connected toast names this SSID although the intent carries none, so it comes from
		// the WifiManager connection info set here before the broadcast.
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("114 Free");
		shadowOf(wifiManager).setConnectionInfo(info);
		Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		assertEquals(List.of(WifiManager.NETWORK_STATE_CHANGED_ACTION), deliver(connected));
		// The toast text is compared exactly, quotes included, so any change to the message
		// wording breaks this test.
		assertEquals("连接到网络\"114 Free\"", ShadowToast.getTextOfLatestToast());

		Intent lost = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		lost.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		// A disconnect arrives under the same action as a connect. The receiver tells them apart
		// by the NetworkInfo state, as the different toast shows.
		assertEquals(List.of(WifiManager.NETWORK_STATE_CHANGED_ACTION), deliver(lost));
		assertEquals("网络连接断开", ShadowToast.getTextOfLatestToast());
	}
}
