/*
 * Runs one launch from application set-up to the main screen. It first checks what application
 * set-up left in place: the request queue, the news table, the crash handler and the ad URL. It
 * then takes the launcher intent from the manifest, moves the guide to its third page, taps that
 * page's button and builds MainActivity from the intent the guide fired. Next it walks the three
 * tabs, checking that each tab's fragment is shown and the previous one hidden. Finally it
 * destroys the screen and checks that its handler holds no message 1001. The main looper is idled
 * after each step so that posted fragment work runs.
 */
package com.mellerex.freewifi.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.mellerex.ad.AdApi;
import com.mellerex.freewifi.CrashHandler;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.connectwifi.ConnectNewFragment;
import com.mellerex.freewifi.activitys.infos.InfoMainFragment;
import com.mellerex.freewifi.activitys.mine.MineFragment;
import com.mellerex.freewifi.database.DbConnection;
import com.mellerex.freewifi.db.schema.NewsTable;
import com.mellerex.freewifi.views.ImageViewGuideLast;
import com.mellerex.libs.network.ESWebAccess;
import com.mellerex.network.db.ActionStatDao;
import com.mellerex.network.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A1: the application sets up, the launcher shows its guide pages, then the main screen with its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void launcherGuidesToTheMainScreenWithItsThreeTabs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// WIFIApplication.onCreate has run: Volley, the database, the crash handler and the ad service's URL
		assertNotNull(ESWebAccess.getRequestQueue(app));
		// sqlite_master returns a row only when a table with that name exists.
		Cursor table = DbConnection.getInstance().getDatabase(app)
				.rawQuery("select name from sqlite_master where name = ?", new String[] { NewsTable.tableName });
		assertTrue(table.moveToFirst());
		table.close();
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertEquals("http://api.wifi-service.example:8082/adApi", AdApi.baseUrl);

		// the launcher is the manifest's MAIN/LAUNCHER activity
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		assertEquals(3, pager.getAdapter().getCount());
		// Jumps to the last of the three pages without animation; pageViews index 2 is that page's
		// view.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		ImageViewGuideLast last = (ImageViewGuideLast) guide.pageViews.get(2);
		// performClick returns true only when a click listener is set, so this also asserts that
		// the button has one.
		assertTrue(last.findViewById(R.id.btn_come).performClick());
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// Built from the guide's own intent, so whatever extras the guide put there reach
		// MainActivity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("连WiFi", ((RadioButton) main.findViewById(R.id.rbtn_conn_wifi)).getText().toString());
		assertEquals("资讯", ((RadioButton) main.findViewById(R.id.rbtn_advertisement)).getText().toString());
		assertEquals("我的", ((RadioButton) main.findViewById(R.id.rbtn_mine)).getText().toString());
		assertShown(main, ConnectNewFragment.class, "ConnectNewFrag");
		// the connect tab's page view went to the statistics
		boolean counted = false;
		for (Object event : ActionStatDao.getInstance(app).getEvents()) {
			// Any single matching event is enough; the events come back untyped and are cast to
			// Event.
			counted |= "0200000000".equals(((Event) event).operPoint);
		}
		assertTrue(counted);

		((RadioButton) main.findViewById(R.id.rbtn_advertisement)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(main, InfoMainFragment.class, InfoMainFragment.TAG);
		assertTrue(main.fragments.findFragment("ConnectNewFrag").isHidden());
		((RadioButton) main.findViewById(R.id.rbtn_mine)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(main, MineFragment.class, MineFragment.TAG);
		assertTrue(main.fragments.findFragment(InfoMainFragment.TAG).isHidden());
		// Runs the lifecycle down in the order the system would: pause, stop, destroy.
		controller.pause().stop().destroy();
		// the unread-message timer ended with the screen
		shadowOf(Looper.getMainLooper()).idle();
		// Real time passes after destroy, so a timer that was still running would have had time to
		// queue its message again before hasMessages looks.
		Thread.sleep(1200);
		assertFalse(main.handler.hasMessages(1001));
	}

	/**
	 * A fragment counts as shown when it is found by its tag, has the expected type, is added and
	 * not hidden, and has created its view.
	 */
	private static void assertShown(MainActivity main, Class<?> type, String tag) {
		Fragment fragment = main.fragments.findFragment(tag);
		assertTrue(type.isInstance(fragment));
		assertTrue(fragment.isAdded());
		assertFalse(fragment.isHidden());
		assertNotNull(fragment.getView());
	}
}
