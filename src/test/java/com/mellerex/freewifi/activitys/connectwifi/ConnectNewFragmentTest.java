/*
 * Runs the connect tab inside MainActivity against Backend, Portal3A and the SDK's servers. The
 * device's Wi-Fi is imitated through the WifiManager shadow: scan fills the scan results, and open
 * starts the screen with Wi-Fi disconnected and mobile data active. tap and type act on the list
 * and on the password dialog. await repeatedly calls device and idle, so that every network the
 * app enables or disables becomes the broadcasts the app listens for. setUp logs in over HttpUtil
 * and saves the login, so the tab starts logged in. The fields joined, wifiState and keys carry
 * the device's state between calls to device.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.MainActivity;
import com.mellerex.freewifi.activitys.WIFIMapActivity;
import com.lorleza.wlan.sdk.SdkTestSupport;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.network.HttpUtil;
import com.mellerex.freewifi.service.WIFIService;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.views.WifiPwdDialog;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.libs.security.MD5;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Backend;
import standin.CarrierPortals;
import standin.Portal3A;
import standin.StandIn;
import standin.WlanServer;

/** A2-A4 on the connect tab, run as a user runs them against the stand-ins; the device's Wi-Fi joins what the app enables. */
@RunWith(RobolectricTestRunner.class)
public class ConnectNewFragmentTest {
	private static final String PHONE = "13800000000";
	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	/**
	 * The tests set its open flag and read online (the account logged in there) and logoffs.
	 */
	private final Portal3A portal = new Portal3A();
	/** The device's networks that take a key: SSID -> key. */
	private final Map<String, String> keys = new HashMap<>();
	private ActivityController<MainActivity> screen;
	private MainActivity main;
	/**
	 * The network id that device has joined, or -1 for none; a different enabled id counts as a
	 * new join.
	 */
	private int joined = -1;
	/**
	 * Starts as enabled: device broadcasts only when the manager's state differs, so the first
	 * broadcast is a switch away from enabled.
	 */
	private int wifiState = WifiManager.WIFI_STATE_ENABLED;

	@Before
	public void setUp() throws Exception {
		Backend.secretKey1 = AppConfig.secretKey1;
		Backend.reset();
		Backend.versionCode = 1;
		Backend.start();
		// Stores the password hash for PHONE, so the login request below succeeds.
		Backend.passwords.put(PHONE, MD5.crypt("123456"));
		Map<String, String> plain = Collections.singletonMap("e-type", "1");
		// Logs in directly with a 3 s timeout; only the token is taken from the reply.
		String reply = HttpUtil.sendHttpRequest("POST", "http://api.example:8080/freewifiapi/clientUser/login", null,
				new JSONObject().put("account", PHONE).put("password", MD5.crypt("123456")).toString(), plain, 3000);
		LoginInfo user = new LoginInfo();
		user.account = PHONE;
		user.token = new JSONObject(reply).getString("token");
		// Only the account and token are saved, which is what the screen reads to treat the user
		// as logged in.
		CommonUtils.saveLoginInfo(app, user);
	}

	/** Closes the screen and lets its background checks end, so that nothing they post reaches later tests. */
	@After
	public void tearDown() throws Exception {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		// Stops when the AsyncTask pool has no active task or after 8 s, whichever comes first; a
		// timeout does not fail the test.
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;) {
			Thread.sleep(50);
		}
	}

	@Test
	public void listShowsFreeAndNearbyHotspotsRefreshesAndSwitchesWifi() throws Exception {
		// Each network is an SSID, capabilities and level; empty capabilities mark an open
		// network. The free group comes first (114 Free, ChinaNet), then the nearby group
		// (HomeNet, Cafe).
		scan("114 Free", "", -50, "HomeNet", "[WPA2-PSK-CCMP]", -55, "ChinaNet", "", -60, "Cafe", "[ESS]", -70);
		open();
		assertEquals(Arrays.asList("免费WiFi", "114 Free", "ChinaNet", "附近的WiFi", "HomeNet", "Cafe"), shown());

		// The new scan drops three networks and adds Library; the list changes only after the
		// pull-down refresh below.
		scan("114 Free", "", -50, "Library", "[ESS]", -65);
		// pull the list down and let go
		ExpandableListView tree = tree();
		// y advances before the action is chosen. The gesture is DOWN at y 10, MOVE at 70 through
		// 370 (six moves), then UP at 430, because 430 is past 400; the next y, 490, ends the
		// loop.
		for (int y = 10, action = MotionEvent.ACTION_DOWN; y <= 430; y += 60, action = y > 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE) {
			tree.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
		}
		idle();
		assertEquals(Arrays.asList("免费WiFi", "114 Free", "附近的WiFi", "Library"), shown());

		// The same view toggles Wi-Fi off and back on.
		View wifiSwitch = main.findViewById(R.id.ll_open_wifi);
		wifiSwitch.performClick();
		// The wait depends on device broadcasting the state change the app caused.
		await("Wi-Fi off", () -> main.findViewById(R.id.rlay_open_wifi).isShown());
		assertFalse(wifi.isWifiEnabled());
		wifiSwitch.performClick();
		await("Wi-Fi on", () -> !main.findViewById(R.id.rlay_open_wifi).isShown());
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void joinsAHotspotWithThePasswordTyped() throws Exception {
		// device refuses any key for HomeNet other than this one.
		keys.put("HomeNet", "secret123");
		portal.open = true;
		scan("HomeNet", "[WPA2-PSK-CCMP]", -55);
		open();
		tap("HomeNet");
		// The wrong key makes device broadcast an authentication error instead of joining.
		type("wrongpass1");
		// the network refuses the key: the dialog asks again, saying so
		await("the password asked again", () -> dialog().isShowing() && dialog().findViewById(R.id.tv_notice_pwderro).isShown());
		type("secret123");
		await("online", () -> "已联网".equals(text(main.getWindow().getDecorView(), R.id.tv_wifi_connecting)));
		// device sets the bare SSID, and WifiInfo reports it in quotes.
		assertEquals("\"HomeNet\"", wifi.getConnectionInfo().getSSID());
	}

	@Test
	public void joinsAWepHotspotWithItsKey() throws Exception {
		keys.put("OldNet", "abcde");
		portal.open = true;
		// A WEP network keeps its key in wepKeys[0], which device reads when the key management is
		// NONE.
		scan("OldNet", "[WEP][ESS]", -55);
		open();
		tap("OldNet");
		type("abcde");
		await("online", () -> "已联网".equals(text(main.getWindow().getDecorView(), R.id.tv_wifi_connecting)));
	}

	@Test
	public void goesOnlineThroughTheCarriersPortalWithItsCountdownAndOffline() throws Exception {
		scan("114 Free", "", -50);
		open();
		tap("114 Free");
		await("online", () -> "已联网".equals(text(main.getWindow().getDecorView(), R.id.tv_wifi_connecting)));
		// The portal logged in with the first partner account Backend serves.
		assertEquals(Backend.partnerAccounts.get(0).get("account").getAsString(), portal.online);
		TextView countdown = (TextView) main.findViewById(R.id.tv_online_time);
		// The remaining time starts with 00:29, so it is below thirty minutes and at least
		// twenty-nine when the wait ends.
		await("the countdown", () -> countdown.isShown() && countdown.getText().toString().startsWith("剩余上网时间：00:29:"));

		main.findViewById(R.id.btn_cancel_ap).performClick();
		await("offline", () -> portal.online == null && !main.findViewById(R.id.rlay_connected_wifi).isShown());
		// Going offline logged off at the portal exactly once.
		assertEquals(1, portal.logoffs);
	}

	@Test
	public void goesOnlineWithThePartnerAccountAndOffline() throws Exception {
		scan("ChinaNet", "", -50);
		open();
		tap("ChinaNet");
		await("online", () -> "已联网".equals(text(main.getWindow().getDecorView(), R.id.tv_wifi_connecting)));
		// ChinaNet uses the second partner account, and Backend records it as online.
		assertEquals(Backend.partnerAccounts.get(1).get("account").getAsString(), Backend.online.get(0).get("account").getAsString());

		main.findViewById(R.id.btn_cancel_ap).performClick();
		await("offline", () -> Backend.online.isEmpty() && !main.findViewById(R.id.rlay_connected_wifi).isShown());
	}

	@Test
	public void goingOnlineAtAnotherHotspotLogsThePartnerSessionOff() throws Exception {
		scan("ChinaNet", "", -50, "114 Free", "", -60);
		open();
		tap("ChinaNet");
		await("online", () -> "已联网".equals(text(main.getWindow().getDecorView(), R.id.tv_wifi_connecting)));
		tap("114 Free");
		// Switching to another hotspot asks for confirmation first.
		ShadowDialog.getLatestDialog().findViewById(R.id.but_sure).performClick();
		await("online at the portal", () -> portal.online != null);
		// Confirming the switch ended the partner session at Backend.
		assertTrue(Backend.online.isEmpty());
	}

	/** The portal's pages are asked for with GET (it went out as a POST). */
	@Test
	public void aGetGoesOutAsAGet() throws Exception {
		// The handler answers with the request's method as its body, so the returned string shows
		// which method was actually sent.
		StandIn.handle(80, "/method", exchange -> StandIn.reply(exchange, 200, "text/plain", exchange.getRequestMethod().getBytes()));
		assertEquals("GET", HttpUtil.sendHttpRequest("GET", "http://www.baidu.com/method", null, null, null, 3000));
	}

	@Test
	public void aPartnerLogoutThatFailsSaysSo() throws Exception {
		scan("ChinaNet", "", -50);
		open();
		tap("ChinaNet");
		await("online", () -> "已联网".equals(text(main.getWindow().getDecorView(), R.id.tv_wifi_connecting)));
		// the backend can't read the logout (another key than the app's) and answers with an error
		Backend.secretKey1 = "another key";
		try {
			main.findViewById(R.id.btn_cancel_ap).performClick();
			await("the failure told", () -> main.getString(R.string.str_logout_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Backend.secretKey1 = AppConfig.secretKey1;
		}
		// The failed logout leaves the session online at Backend.
		assertEquals(1, Backend.online.size());
	}

	@Test
	public void aCrowdedPlaceListsEveryNetworkStrongestFirst() throws Exception {
		// 40 networks of three fields each. The level cycles through -40, -41 and -42 by i % 3, so
		// Net0, Net3 and so on share -40, and Net38 is the last of the -42 networks.
		Object[] networks = new Object[120];
		for (int i = 0; i < 40; i++) {
			networks[3 * i] = "Net" + i;
			networks[3 * i + 1] = "[ESS]";
			networks[3 * i + 2] = -40 - i % 3;
		}
		scan(networks);
		open();
		List<String> rows = shown();
		// All 40 networks and one group title. All of them are [ESS], so only the nearby group
		// shows.
		assertEquals(41, rows.size());
		assertEquals(Arrays.asList("附近的WiFi", "Net0", "Net3"), rows.subList(0, 3));
		assertEquals("Net38", rows.get(40));
	}

	@Test
	public void logsInWhenTheDeviceJoinsAFreeHotspotOnItsOwn() throws Exception {
		scan("114 Free", "", -50);
		open();
		// a hotspot the list doesn't show yet, which the device joins by itself
		scan("114 Free", "", -50, "ChinaNet", "", -60);
		// The config sets only the SSID. device finds no key registered for ChinaNet, so it joins
		// without a check.
		assertTrue(wifi.enableNetwork(wifi.addNetwork(new WifiConfiguration() {{ SSID = "\"ChinaNet\""; }}), true));
		await("online", () -> "已联网".equals(text(main.getWindow().getDecorView(), R.id.tv_wifi_connecting)));
		// The automatic join produced one partner session at Backend.
		assertEquals(1, Backend.online.size());
	}

	/**
	 * A hotspot near the user that the backend lists and that is of none of the free types: once the map has located
	 * the user, the list offers it among the free ones as the SDK's partner network, and a tap logs in through the SDK.
	 */
	@Test
	public void aPartnerNetworkOfTheSdkNearTheUserLogsInThroughTheSdk() throws Exception {
		// Started here and stopped in the finally block, even when the test fails.
		SdkTestSupport sdk = new SdkTestSupport();
		ServiceController<WIFIService> service = null;
		try {
			// Uses the app's SDK key and shares the portals and accounts of the SDK's own server.
			WlanServer server = new WlanServer(AppConfig.lorleZaAppKey);
			server.portals = sdk.server.portals;
			server.accounts = sdk.server.accounts;
			CarrierPortals cmcc = sdk.portal(CarrierPortals.Kind.CMCC);
			// A copy of the first hotspot, renamed to the SDK's SSID with its own mac, added so
			// that Backend lists it.
			JsonObject partner = Backend.hotspots.get(0).deepCopy();
			partner.addProperty("ssidName", SdkTestSupport.CMCC);
			partner.addProperty("mac", "00:11:22:33:44:10");
			partner.addProperty("mWiFiType", 1);
			Backend.hotspots.add(partner);
			scan(SdkTestSupport.CMCC, "[ESS]", -50);
			open();
			// Before the user is located, the network shows only under nearby.
			assertEquals(Arrays.asList("附近的WiFi", "CMCC"), shown());

			// the map, where the service's fix finds the hotspots near the user; then back
			main.findViewById(R.id.ll_intobigmap).performClick();
			// The main screen goes to the background before the map starts, as it would when the
			// map opens over it.
			screen.pause().stop();
			ActivityController<WIFIMapActivity> map = Robolectric.buildActivity(WIFIMapActivity.class,
					shadowOf(main).getNextStartedActivity()).setup();
			// The property is set only while the service is created, so only what runs during
			// onCreate sees the fix.
			System.setProperty(LocationClient.fixSetting, "39.9090,116.3970");
			service = Robolectric.buildService(WIFIService.class, shadowOf(app).getNextStartedService()).create();
			System.clearProperty(LocationClient.fixSetting);
			ListView nearby = (ListView) map.get().findViewById(R.id.lv_listview);
			// Waits until the list has rows beyond its headers and footers.
			await("the map's list", () -> nearby.getAdapter().getCount() > nearby.getHeaderViewsCount() + nearby.getFooterViewsCount());
			map.pause().stop().destroy();
			// Brings the main screen back to the foreground, and the list now puts CMCC in the
			// free group.
			screen.restart().resume();
			assertEquals(Arrays.asList("免费WiFi", "CMCC"), shown());
			ConnectNewFragment tab = (ConnectNewFragment) main.fragments.findFragment("ConnectNewFrag");
			assertEquals(2, WifiHelper.findSetByName("CMCC", tab.groupList).APType);

			long start = System.currentTimeMillis();
			tap("CMCC");
			await("online", () -> "已联网".equals(text(main.getWindow().getDecorView(), R.id.tv_wifi_connecting)));
			assertTrue(cmcc.online);
			// The login must finish in under 10 s.
			assertTrue("the login waited for its timeout", System.currentTimeMillis() - start < 10000);
		} finally {
			if (service != null) {
				service.destroy();
			}
			sdk.stop();
		}
	}

	/** Scan results: SSID, capabilities, level, for each network. */
	private void scan(Object... networks) {
		// BSSIDs are unique because their last part comes from the array index: networks[0] gets
		// 10 and networks[3] gets 13. Every network uses frequency 2412.
		List<ScanResult> results = new ArrayList<>();
		for (int i = 0; i < networks.length; i += 3) {
			results.add(ShadowScanResult.newInstance((String) networks[i], "00:11:22:33:44:" + (10 + i),
					(String) networks[i + 1], (Integer) networks[i + 2], 2412));
		}
		shadowOf(wifi).setScanResults(results);
	}

	private void open() {
		// Wi-Fi starts disconnected with an empty WifiInfo, so mobile data is the active network.
		network(ShadowWifiInfo.newInstance(), false);
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		idle();
	}

	private ExpandableListView tree() {
		return (ExpandableListView) main.findViewById(R.id.iphone_tree_view);
	}

	/** The list's group titles and rows, as they show. */
	private List<String> shown() {
		// Builds each group and child view from the adapter, so every child is listed, even in a
		// collapsed group.
		ExpandableListView tree = tree();
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			rows.add(text(adapter.getGroupView(group, true, null, tree), R.id.group_name));
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				rows.add(text(adapter.getChildView(group, child, false, null, tree), R.id.tv_wifiname));
			}
		}
		return rows;
	}

	/** Taps the row that shows name. */
	private void tap(String name) {
		ExpandableListView tree = tree();
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				if (name.equals(text(adapter.getChildView(group, child, false, null, tree), R.id.tv_wifiname))) {
					// Converts the packed group and child position to a flat list position and
					// clicks it with a null view and id 0.
					tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
					idle();
					return;
				}
			}
		}
		// Fails the test when no row shows that name.
		throw new AssertionError(name + " not in the list");
	}

	private static WifiPwdDialog dialog() {
		// The cast fails if the latest dialog is another kind.
		return (WifiPwdDialog) ShadowDialog.getLatestDialog();
	}

	/** Types the password into the dialog and connects. */
	private static void type(String password) {
		((EditText) dialog().findViewById(R.id.et_edittext)).setText(password);
		// true means the connect button has a click listener.
		assertTrue(dialog().findViewById(R.id.btn_conn).performClick());
		idle();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The device's Wi-Fi: switches as the app asks, joins the network it enables (one that takes a key only
	 * with it), drops a disabled one, and says so.
	 */
	private void device() throws Exception {
		// Sends the state broadcast only on a change, and records the new state.
		if (wifi.getWifiState() != wifiState) {
			wifiState = wifi.getWifiState();
			app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, wifiState));
		}
		Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
		// Acts only on an enabled network id that is new and still enabled.
		if (enabled != null && enabled.first != joined && shadowOf(wifi).isNetworkEnabled(enabled.first)) {
			joined = enabled.first;
			WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(joined);
			String ssid = config.SSID.replace("\"", "");
			// Both key fields hold the key in quotes. With keys mapping HomeNet to secret123, only
			// the quoted form "secret123" is accepted.
			String key = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE) ? config.wepKeys[0] : config.preSharedKey;
			// A network with no entry in keys joins with any key.
			if (keys.containsKey(ssid) && !("\"" + keys.get(ssid) + "\"").equals(key)) {
				app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
						.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
				// joined already holds this id, so the same id is not checked again while it stays
				// the last enabled one.
				return;
			}
			WifiInfo info = ShadowWifiInfo.newInstance();
			// BSSID and RSSI come from the scan result with this SSID; if several match, the last
			// one wins.
			for (ScanResult result : wifi.getScanResults()) {
				if (result.SSID.equals(ssid)) {
					shadowOf(info).setBSSID(result.BSSID);
					shadowOf(info).setRssi(result.level);
				}
			}
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
			shadowOf(info).setNetworkId(joined);
			shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 2}));
			network(info, true);
		} else if (joined >= 0 && !shadowOf(wifi).isNetworkEnabled(joined)) {
			joined = -1;
			network(ShadowWifiInfo.newInstance(), false);
		}
	}

	/** Wi-Fi's state as the system tells it; mobile data carries the traffic while Wi-Fi is down. */
	private void network(WifiInfo info, boolean connected) {
		// The Wi-Fi NetworkInfo is broadcast in both states, but it is the active network only
		// while connected; otherwise mobile data is active.
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// DetailedState.valueOf(state.name()) maps CONNECTED and DISCONNECTED to the detailed
		// states of the same name.
		NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
				? wifiNetwork : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
						0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiNetwork));
	}

	private void await(String what, BooleanSupplier condition) throws Exception {
		// Polls every 50 ms for up to 30 s. Each failed check runs device and idle before the
		// deadline is checked, so the app's requests keep being answered while waiting.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50)) {
			device();
			idle();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
