/*
 * Drives WIFIService through Robolectric's ServiceController and observes it from outside.
 * Location fixes arrive as EventBus events collected by Locations, city data lands in
 * SharedPreferences and ESCacheUtils, and the timer and locating state are read from the service's
 * fields. LocationClient's fix is set through a system property before the service is built. onTop
 * rewrites ActivityManager's running tasks to decide whether the app is in front. Some work
 * happens off the main thread, so the tests poll with ScreenRuns.waitFor, and tearDown clears the
 * property and unregisters the collector so each test starts fresh.
 */
package com.mellerex.freewifi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.mellerex.freewifi.ScreenRuns;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.location.LocationModel;
import com.mellerex.freewifi.models.ssid.SuccessConnSSID;
import com.mellerex.freewifi.util.SuccessSsidStore;
import com.mellerex.libs.cache.ESCacheUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class WIFIServiceTest {

	/** Collects the location events the service posts. */
	public static class Locations {
		/**
		 * Fixes in posting order. The first test reads index 0 as the start fix and expects
		 * exactly two after one scan span.
		 */
		final List<LocationModel> fixes = new ArrayList<LocationModel>();

		public void onEvent(EventModel event) {
			// Events of any other optType are ignored. Events of type 1023 must carry a
			// LocationModel under locationdata, or the cast fails.
			if (1023 == event.optType) {
				fixes.add((LocationModel) event.bundle.getSerializable("locationdata"));
			}
		}
	}

	/**
	 * One collector per test instance. It is registered on the process-wide default bus before the
	 * service is built and must be unregistered in tearDown.
	 */
	private final Locations locations = new Locations();

	@After
	public void tearDown() {
		// The fix setting is a JVM-wide system property and would otherwise leak into later tests.
		System.clearProperty(LocationClient.fixSetting);
		EventBus.getDefault().unregister(locations);
	}

	/**
	 * Replaces the running-task list with one task whose top activity belongs to packageName. This
	 * is how the service is made to see either the app or another app in front.
	 */
	private static void onTop(ActivityManager am, String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		tasks.add(task);
		shadowOf(am).setTasks(tasks);
	}

	@Test
	public void startLocatesRecordsTheFixAndTheTimerStopsOnceTheAppLeavesTheTop() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		onTop(am, "com.mellerex.freewifi");
		// Comma-separated fix read by LocationClient: latitude, longitude, radius, province, city,
		// city code and address. The assertions below read the values back in that order.
		System.setProperty(LocationClient.fixSetting, "23.1291,113.2644,35.5,广东省,广州市,257,天河路1号");
		EventBus.getDefault().register(locations);

		ServiceController<WIFIService> controller = Robolectric.buildService(WIFIService.class,
				new Intent().putExtra("PVLocation", true));
		// Start id 1 hands the service the intent carrying PVLocation true, which the pvLocation
		// check below depends on.
		final WIFIService service = controller.create().startCommand(0, 1).get();
		// Kept to prove that a later start builds a different Timer rather than reusing this one.
		Timer first = service.timer;
		assertNotNull(first);
		assertTrue(service.locationClient.isStarted());

		// The stand-in's fix reaches the listener on the main thread; the city is saved in the background,
		// cityCode last.
		final SharedPreferences prefs = app.getSharedPreferences("locationInfo", Context.MODE_PRIVATE);
		// Only cityCode is waited on, so the province and city keys must already be written when
		// they are read next; reordering the saves would make these asserts flaky.
		ScreenRuns.waitFor(() -> "257".equals(prefs.getString("cityCode", null)));
		assertEquals("广东省", prefs.getString("provinceName", null));
		assertEquals("广州市", prefs.getString("cityName", null));
		// The city code is also written to the ESCacheUtils preferences under
		// LOCATIONPOINT_CITYCODE.
		assertEquals("257", ESCacheUtils.getInstance().getSharePreference(app, "LOCATIONPOINT_CITYCODE", String.class));
		LocationModel fix = locations.fixes.get(0);
		assertEquals(23.1291, fix.getLatitude(), 1e-9);
		assertEquals(113.2644, fix.getLongitude(), 1e-9);
		// Radius is a float, and delta 0 demands exactly 35.5, which a float can represent.
		assertEquals(35.5f, fix.getRadius(), 0f);
		assertEquals("天河路1号", fix.getAddress());
		// The start asked for statistics: the next fix, a scan span later, reports them once.
		assertTrue(service.pvLocation);
		// Fifteen seconds of main-looper time covers one scan span, so exactly one more fix is
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(2, locations.fixes.size());
		assertFalse(service.pvLocation);

		// The timer's first run finds the app on top.
		ScreenRuns.waitFor(() -> service.active);
		assertTrue(service.locationClient.isStarted());

		// Once another app is on top, the next run stops locating and drops the timer.
		onTop(am, "com.android.launcher");
		// The poll waits for the timer field to be cleared. active and isStarted are checked only
		// after that.
		ScreenRuns.waitFor(() -> service.timer == null);
		assertFalse(service.active);
		assertFalse(service.locationClient.isStarted());

		// The next start, with the app back on top, makes a new timer.
		onTop(am, "com.mellerex.freewifi");
		controller.startCommand(0, 2);
		assertNotNull(service.timer);
		// assertNotSame rather than just non-null: a cancelled java.util.Timer cannot be scheduled
		// again, so a new instance is required.
		assertNotSame(first, service.timer);
		// Locating restarts asynchronously, so this is polled as well.
		ScreenRuns.waitFor(() -> service.locationClient.isStarted());

		// Destroyed, the service leaves neither its timer nor its locating running.
		controller.destroy();
		// Checked right after destroy with no waiting, so onDestroy must clear the timer and stop
		// locating synchronously.
		assertNull(service.timer);
		assertFalse(service.locationClient.isStarted());
	}

	@Test
	public void aFailedFixIsNoLocation() {
		// A fix setting of error makes LocationClient report a failed fix, which must not reach
		// the collector as a LocationModel.
		System.setProperty(LocationClient.fixSetting, "error");
		EventBus.getDefault().register(locations);
		ServiceController<WIFIService> controller = Robolectric.buildService(WIFIService.class).create();
		// Idling runs any posted listener callbacks, so a wrongly posted event would be seen by
		// the emptiness check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(locations.fixes.isEmpty());
		controller.destroy();
	}

	/** Leaving the app logs the session off and stops the service, for each kind of session; no one logged in. */
	@Test
	public void leavingTheAppLogsOffAndStopsTheService() throws Exception {
		// The backend is started once and serves both passes of the loop.
		ScreenRuns.startBackend();
		// Each pass covers one connectWiFiKind value. It saves a fresh hotspot so the service
		// built next reads that kind when the leave event arrives.
		for (int kind = 1; kind <= 2; kind++) {
			SuccessConnSSID hotspot = new SuccessConnSSID();
			hotspot.connectWiFiKind = kind;
			hotspot.authenticationWay = "1";
			hotspot.partnerId = 2;
			hotspot.ssid = "CMCC";
			SuccessSsidStore.saveSuccessSsid(hotspot);
			ServiceController<WIFIService> controller = Robolectric.buildService(WIFIService.class).create();
			EventModel leave = new EventModel();
			// Type 1021 with reason 1 is the event this test posts as leaving the app. It goes to
			// every subscriber on the default bus.
			leave.optType = 1021;
			leave.reason = "1";
			EventBus.getDefault().post(leave);
			// Logging off and stopping may finish off the main thread, so isStoppedBySelf is
			// polled.
			ScreenRuns.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
			// Each pass's service is destroyed before the next pass builds a new one.
			controller.destroy();
		}
	}
}
