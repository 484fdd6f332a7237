/*
 * Drives the connect tab of MainActivity, and the screens reached from it, under Robolectric, with
 * the Backend and AdServer helpers started and shadowed Wi-Fi and connectivity services reporting
 * a connection to "114 Free". setUp saves a logged-in account, fakes the Wi-Fi state, builds the
 * main screen and waits until the connect tab lists the "114 Free" set; every test starts from the
 * tab field it leaves. goOnline scripts a successful portal login, and share scripts a page's
 * JavaScript share call. Work that runs later is reached through await, which polls a condition
 * and drains the main looper between polls, or through idle, which drains it once.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.webkit.WebView;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.mellerex.ad.AdView;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.ActivityWebActivity;
import com.mellerex.freewifi.activitys.MainActivity;
import com.mellerex.freewifi.activitys.WIFIMapActivity;
import com.mellerex.freewifi.activitys.WebViewActivity;
import com.mellerex.freewifi.activitys.net.NetWordInfoActivity;
import com.mellerex.freewifi.activitys.net.SecurityCheckActivity;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.models.location.LocationModel;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.service.WIFIService;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.MapMarkerManager;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.freewifi.wxapi.WXEntryActivity;
import com.mellerex.libs.network.ESWebAccess;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdServer;
import standin.Backend;

/** A5-A9 from the connect tab: online on "114 Free", its state drawer with ads and checks, the red packet, the map. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTabScreensTest {
	/**
	 * Kept so that tearDown can take the main screen through pause, stop and destroy after each
	 * test.
	 */
	private ActivityController<MainActivity> screen;
	private MainActivity main;
	/**
	 * The connect fragment, found by its tag; tests read and set its fields directly instead of
	 * going through its views.
	 */
	private ConnectNewFragment tab;

	@Before
	public void setUp() throws Exception {
		// Backend is given the app's configured secretKey1 before it starts.
		Backend.secretKey1 = AppConfig.secretKey1;
		Backend.start();
		Backend.reset();
		Backend.versionCode = 1;
		AdServer.start("/adApi");
		Application app = RuntimeEnvironment.getApplication();
		LoginInfo login = new LoginInfo();
		login.account = "13800138000";
		// The saved account is what later shows up as the mobile parameter of the campaign and
		// share addresses.
		CommonUtils.saveLoginInfo(app, login);
		// the phone is on the free hotspot "114 Free"
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("114 Free");
		// The same BSSID is used by the scan result below, and the network information screen
		// shows it as the MAC address.
		shadowOf(info).setBSSID("00:11:22:33:44:01");
		// An RSSI of -50 is what the network information test turns into a percentage with
		// calculateSignalLevel(-50, 100).
		shadowOf(info).setRssi(-50);
		// This address is the one the network information screen must show as the IP.
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101a8c0; // 192.168.1.1
		shadowOf(wifi).setDhcpInfo(dhcp);
		// The scan result repeats the connected SSID and BSSID, so the map's popup offers a
		// connect button for it. Its capabilities carry no WEP or WPA flag, which makes it an open
		// network.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("114 Free", "00:11:22:33:44:01", "[ESS]", -50, 2412)));
		// A connected Wi-Fi network is reported as active; the campaign test swaps this to null
		// for a moment to act as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		// setup() takes the activity through create, start, resume and visible, so the fragments
		// already exist on the next lines.
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		tab = (ConnectNewFragment) main.fragments.findFragment("ConnectNewFrag");
		// The group list fills in later, so the test polls for up to 15 s before any test body
		// runs.
		await(() -> WifiHelper.findSetByName("114 Free", tab.groupList) != null);
	}

	@After
	public void tearDown() {
		// the connect tab stops a login still running
		screen.pause().stop().destroy();
	}

	/** The portal login on "114 Free" succeeded: the state drawer opens. */
	private void goOnline() {
		// currentSet is assigned before onLoginResult so that the result applies to the "114 Free"
		// set.
		tab.currentSet = WifiHelper.findSetByName("114 Free", tab.groupList);
		tab.onLoginResult(0, null, null, null);
		// Runs the UI work the login result posted, so the drawer is shown by the time the caller
		// looks at it.
		idle();
	}

	@Test
	public void stateDrawerShowsTheAdsOfBothPlacesAndATapOpensTheAdsPage() throws Exception {
		goOnline();
		View drawer = tab.stateNewsView;
		assertTrue(tab.stateNewsView.isActive());
		AdView upper = (AdView) drawer.findViewById(R.id.adview_pic1);
		AdView lower = (AdView) drawer.findViewById(R.id.adview_pic2);
		// each place's stand-in image gives way to its ads
		await(() -> drawer.findViewById(R.id.img_normal1).getVisibility() == View.GONE
				&& drawer.findViewById(R.id.img_normal2).getVisibility() == View.GONE);
		// Both AdViews must hold exactly three ads each, the count AdServer hands out for each
		// place.
		assertEquals(3, upper.getAdList().size());
		assertEquals(3, lower.getAdList().size());
		upper.onWindowFocusChanged(false);
		// the carousel's page on show
		((ViewPager) find(upper, ViewPager.class)).getChildAt(0).performClick();
		// peek leaves the intent queued, so getNextStartedActivity below still finds it and
		// consumes it.
		await(() -> shadowOf(main).peekNextStartedActivity() != null
				&& WebViewActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
		// The clicked page is the first ad, so its link arrives as the WebViewURL extra.
		assertEquals("http://www.example.com/ad/201", shadowOf(main).getNextStartedActivity().getStringExtra("WebViewURL"));
	}

	@Test
	public void redPacketOpensTheCampaignWhoseShareToWeChatComesBack() throws Exception {
		ViewRedPacket packet = tab.redPacketView;
		// The red packet only shows once both the campaign reply and its image have arrived.
		await(() -> packet.activityResp != null && packet.redPacketView.getDrawable() != null);
		assertEquals(View.VISIBLE, packet.redPacketView.getVisibility());
		packet.redPacketView.performClick();
		// Consuming the intent here also keeps it from being seen by any later peek in this test.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals("Red packets", opened.getStringExtra("kindname"));
		ActivityController<ActivityWebActivity> campaignScreen = Robolectric.buildActivity(ActivityWebActivity.class, opened).setup();
		ActivityWebActivity campaign = campaignScreen.get();
		WebView webView = (WebView) campaign.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(webView);
		String pages = Backend.SITE + Backend.PAGES;
		// The account saved in setUp and a signal value are appended as query parameters of the
		// campaign page.
		assertTrue(page.getLastLoadedUrl().startsWith(pages + "activity.html?mobile=13800138000&signal="));
		// a link to another site opens in the browser, away from the page's share bridge
		page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.org/");
		// The outside address leaves the app as a started intent whose data is that address.
		assertEquals("http://www.example.org/", shadowOf(campaign).getNextStartedActivity().getDataString());
		// The WebView itself stays on the campaign page.
		assertTrue(page.getLastLoadedUrl().startsWith(pages + "activity.html?"));

		// the page's share button (WebView calls the bridge on its own thread), then WeChat Moments in the share dialog
		share(page, 0, pages + "shared.html");
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_sharewx).performClick();
		// The share dialog starts the WeChat share screen for a result; .intent takes the intent
		// out of that record.
		Intent share = shadowOf(campaign).getNextStartedActivityForResult().intent;
		// The campaign is paused and stopped as it would be while the share screen covers it; it
		// is started and resumed again further down.
		campaignScreen.pause().stop();
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// With a package of that name installed, the package manager reports WeChat as present, so
		// the share goes ahead.
		shadowOf(campaign.getPackageManager()).installPackage(weChat);
		// the share waits for the page's picture and sends it, not the launcher icon, as the thumbnail
		// (Volley's image loader hands images over in a delayed batch: one a former test left on its reset looper would
		// hold it back, so a fresh loader)
		ReflectionHelpers.setStaticField(ESWebAccess.class, "imageLoader", null);
		WXEntryActivity sharing = Robolectric.buildActivity(WXEntryActivity.class, share).setup().get();
		// Each poll moves the main looper's clock on by 100 ms, so delayed image deliveries can
		// arrive, until the share screen finishes.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return sharing.isFinishing();
		});
		// The request the share screen handed to its api object, read from its private lastReq
		// field.
		SendMessageToWX.Req sent = ReflectionHelpers.getField(ReflectionHelpers.getField(sharing, "api"), "lastReq");
		byte[] icon = CommonUtils.bitmapToPngBytes(BitmapFactory.decodeResource(campaign.getResources(), R.drawable.ic_launcher));
		// A thumbnail that differs from the PNG bytes of the launcher icon shows that the page's
		// picture was used.
		assertFalse(Arrays.equals(icon, sent.message.thumbData));
		// WeChat answers that it was shared: the page, kept while the share screens covered it, reports it to the campaign
		campaignScreen.start().resume();
		// Coming back to the front must not reload the page.
		assertEquals(0, page.getReloadInvocations());
		// An error code of 0 in the extra stands for a successful share; that result makes the
		// page load its callback address.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.errCodeExtra, 0)).setup();
		assertTrue(page.getLastLoadedUrl().startsWith(pages + "shared.html?mobile=13800138000&signal="));
		assertEquals(campaign.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());

		// a share whose report address is on another site: the user's parameters are not sent there
		share(page, 1, "http://www.example.org/collect");
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.errCodeExtra, 0)).setup();
		// The page still shows the first callback, so nothing was loaded at the outside address.
		assertTrue(page.getLastLoadedUrl().startsWith(pages + "shared.html?"));
	}

	@Test
	public void campaignPageOpensWithoutAnAddressAndLoadsWhenTheNetworkIsBack() {
		ActivityWebActivity empty = Robolectric.buildActivity(ActivityWebActivity.class).setup().get();
		// Without a WebViewURL extra the page shows its network-error message instead of loading.
		assertEquals("网络异常，请点击屏幕重试", ((TextView) empty.findViewById(R.id.tv_state_msg)).getText().toString());

		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network is saved so it can be restored right after the campaign screen is
		// created offline.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		ActivityWebActivity campaign = Robolectric.buildActivity(ActivityWebActivity.class,
				new Intent().putExtra("WebViewURL", Backend.SITE + Backend.PAGES + "activity.html")).setup().get();
		shadowOf(network).setActiveNetworkInfo(online);
		// A tap on the loading view retries once the network is back, which reloads the WebView
		// exactly once.
		campaign.findViewById(R.id.viewloading).performClick();
		assertEquals(1, shadowOf((WebView) campaign.findViewById(R.id.webview)).getReloadInvocations());
	}

	/** The page calls the share bridge, from the WebView's own thread, with a picture not loaded before. */
	private static void share(ShadowWebView page, int type, String callback) throws Exception {
		String pages = Backend.SITE + Backend.PAGES;
		// The call runs on a separate thread because the WebView calls its JavaScript interfaces
		// away from the main thread; it passes a title, a picture, the page and the callback
		// address.
		Thread bridge = new Thread(() -> ((ActivityWebActivity.ShareAPP) page.getJavascriptInterface("ShareAPP"))
				.shareWeixin(type, "Grab a red packet", pages + "share.png", pages + "activity.html", callback));
		List<Throwable> thrown = new ArrayList<>();
		// An exception on this thread would not fail the test by itself, so it is collected and
		// asserted empty after join.
		bridge.setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		bridge.start();
		bridge.join();
		assertEquals(List.of(), thrown);
		// Runs whatever the bridge posted to the main thread, such as the share dialog.
		idle();
	}

	@Test
	public void mapLocatesShowsNearbyHotspotsAsMarkersAndAListAndConnectsFromThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This link on the connect tab starts the map screen, which is built from that intent.
		tab.getView().findViewById(R.id.ll_intobigmap).performClick();
		WIFIMapActivity map = Robolectric.buildActivity(WIFIMapActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// the service the main screen started locates as it is created: a fix at Tian'anmen
		System.setProperty(LocationClient.fixSetting, "39.9090,116.3970");
		ServiceController<WIFIService> service = Robolectric.buildService(WIFIService.class,
				shadowOf(app).getNextStartedService()).create();
		System.clearProperty(LocationClient.fixSetting);
		ListView list = (ListView) map.findViewById(R.id.lv_listview);
		// the three hotspots within 1000 m, nearest first (the fourth is in Shanghai)
		await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 3);
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.big_bmapView)).getMap().getOverlays();
		// The hotspot markers are the last three overlays, nearest first; its latitude equals the
		// fix, hence a distance of 0 m.
		Marker nearest = (Marker) overlays.get(overlays.size() - 3);
		assertEquals(39.9090, nearest.getPosition().latitude, 1e-9);

		// its popup, with the connect button since the phone sees that access point
		assertTrue(((MapView) map.findViewById(R.id.big_bmapView)).getMap().tapMarker(nearest));
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("114 Free", ((TextView) popup.findViewById(R.id.tv_wifiname)).getText().toString());
		assertEquals("1 East Chang'an Avenue", ((TextView) popup.findViewById(R.id.tv_wifilocation)).getText().toString());
		// The popup shows a distance of 0 metres.
		assertEquals("距离0米", ((TextView) popup.findViewById(R.id.tv_distance)).getText().toString());
		// Connecting hands the set to the connect tab, marks it as connecting and closes the map.
		popup.findViewById(R.id.but_connect).performClick();
		// the connect tab joins it
		assertEquals("114 Free", tab.currentSet.ssidName);
		assertTrue(tab.connecting);
		assertTrue(map.isFinishing());

		// the user stops joining, and picks it from the map's list
		tab.stateNewsView.findViewById(R.id.btn_cancel_ap).performClick();
		assertEquals(null, tab.currentSet);
		map.findViewById(R.id.title_bar_right).performClick();
		// The third row after the headers is the farthest of the three hotspots.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		assertEquals("ChinaNet", ((TextView) row.findViewById(R.id.tv_wifiname)).getText().toString());
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		assertEquals("114 Free", tab.currentSet.ssidName);
		// The test built this service itself, so it destroys it as well.
		service.destroy();
	}

	@Test
	public void mapWithNoHotspotWithin1000mLooksWithin2000m() throws Exception {
		ActivityController<WIFIMapActivity> map = Robolectric.buildActivity(WIFIMapActivity.class).setup();
		// a fix 1.5 km west of the hotspots
		System.setProperty(LocationClient.fixSetting, "39.9090,116.3790");
		ServiceController<WIFIService> service = Robolectric.buildService(WIFIService.class).create();
		System.clearProperty(LocationClient.fixSetting);
		ListView list = (ListView) map.get().findViewById(R.id.lv_listview);
		// Three hotspots show although none lies within 1000 m of this fix, because the search
		// widens to 2000 m.
		await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 3);
		service.destroy();
		map.pause().stop().destroy();
	}

	@Test
	public void mapLeftBeforeItsHotspotsComeKeepsNoRefreshRunning() throws Exception {
		ActivityController<WIFIMapActivity> map = Robolectric.buildActivity(WIFIMapActivity.class).setup();
		// The request is made directly, with a 1000 m radius, and the screen is left before its
		// reply comes in.
		map.get().requestSsidList(39.9090, 116.3970, 1000);
		map.get().findViewById(R.id.title_bar_left).performClick();
		map.pause().stop().destroy();
		List<Overlay> overlays = ((MapView) map.get().findViewById(R.id.big_bmapView)).getMap().getOverlays();
		// the reply's three markers, and no 10 s refresh that places them again
		await(() -> overlays.size() >= 3);
		Thread.sleep(300);
		idle();
		assertEquals(3, overlays.size());
	}

	@Test
	public void mapCentresOnTheFixAndATapNamesTheHotspotOfItsMarker() throws Exception {
		// A MapView that is never attached to a window is enough for showLocation and the markers.
		BaiduMap map = new MapView(main).getMap();
		LocationModel fix = new LocationModel();
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		MapMarkerManager.showLocation(main, map, fix, false);
		// The map's centre moves onto the fix.
		assertEquals(31.2304, map.getMapStatus().target.latitude, 1e-9);

		// a hotspot without a position gets no marker; the next one's marker names that one
		SSIDSet unplaced = new SSIDSet();
		unplaced.latitude = "";
		SSIDSet placed = new SSIDSet();
		placed.latitude = "31.2304";
		placed.longitude = "121.4737";
		MapMarkerManager markers = new MapMarkerManager();
		List<SSIDSet> selected = new ArrayList<>();
		// The listener collects each set whose marker is tapped.
		markers.setListener(selected::add);
		markers.addMarkers(map, main, Arrays.asList(unplaced, placed), Arrays.asList(WIFIMapActivity.markerFreeBitmap));
		// Overlay 0 is the only marker, the one made for the placed set.
		assertTrue(map.tapMarker((Marker) map.getOverlays().get(0)));
		assertEquals(Arrays.asList(placed), selected);
	}

	@Test
	public void securityCheckOfTheFreeHotspotMarksEachCheck() throws Exception {
		goOnline();
		// The security check row on the drawer starts SecurityCheckActivity, which is built from
		// that intent.
		tab.stateNewsView.findViewById(R.id.lay_security_check).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SecurityCheckActivity.class.getName(), opened.getComponent().getClassName());
		Activity check = Robolectric.buildActivity(SecurityCheckActivity.class, opened).setup().get();
		// no saved password for the open hotspot: a warning; DNS and ARP are safe on a free hotspot
		assertIcon(R.drawable.icon_warn_logo, check.findViewById(R.id.img_pwd_security));
		assertIcon(R.drawable.icon_security_true, check.findViewById(R.id.img_dns));
		assertIcon(R.drawable.icon_security_true, check.findViewById(R.id.img_arp));
	}

	@Test
	public void networkInformationShowsSignalAddressAndTheAccessPoint() throws Exception {
		goOnline();
		// The network info row on the drawer starts NetWordInfoActivity, which is built from that
		// intent.
		tab.stateNewsView.findViewById(R.id.lay_wifi_network_info).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(NetWordInfoActivity.class.getName(), opened.getComponent().getClassName());
		Activity info = Robolectric.buildActivity(NetWordInfoActivity.class, opened).setup().get();
		assertEquals(WifiManager.calculateSignalLevel(-50, 100) + "%", text(info, R.id.tv_strong_weak));
		assertEquals("192.168.1.23", text(info, R.id.tv_ip));
		assertEquals("00:11:22:33:44:01", text(info, R.id.tv_mac));
	}

	private static void assertIcon(int drawable, View view) {
		// Compares the resource id the view's background drawable was created from, as recorded by
		// its shadow.
		assertEquals(drawable, shadowOf(view.getBackground()).getCreatedFromResId());
	}

	private static View find(View view, Class<?> type) {
		// Depth-first search in child order; the loop stops at once when the view itself matches
		// or has no children.
		for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		// A view of the sought type is returned itself; otherwise null when no descendant matched.
		return type.isInstance(view) ? view : null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs every task already due on the main looper, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// The condition is checked first, so a condition already true returns without draining;
		// otherwise it polls every 20 ms and fails with "timed out" after 15000 ms.
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}
}
