/*
 * Checks the Mine tab before and after login. Logged out, the phone label reads the login prompt
 * and the message row starts LoginActivity. The login happens between pause and resume, so the
 * fragment refreshes when it is resumed. It then shows the phone number, and the message and
 * settings rows open MessageAct and SettingAct.
 */
package com.mellerex.freewifi.activitys.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioButton;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.ScreenRuns;
import com.mellerex.freewifi.activitys.Accounts;
import com.mellerex.freewifi.activitys.LoginActivity;
import com.mellerex.freewifi.activitys.MainActivity;
import com.mellerex.freewifi.activitys.mine.more.MessageAct;
import com.mellerex.freewifi.activitys.mine.more.SettingAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A11: the Mine tab offers the login while logged out, then shows the account and opens its menu. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	@Test
	public void loggedOutTheTabOpensTheLoginLoggedInItShowsTheAccountAndItsMenu() throws Exception {
		ScreenRuns.startBackend();
		// The controller is kept so the lifecycle can be stepped by hand below.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		((RadioButton) main.findViewById(R.id.rbtn_mine)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MineFragment mine = (MineFragment) main.fragments.findFragment(MineFragment.TAG);
		assertEquals("登录", mine.phoneText.getText().toString());
		mine.getView().findViewById(R.id.ll_message).performClick();
		assertStarted(main, LoginActivity.class);

		controller.pause();
		// Logging in while paused means only the resume path can update the label.
		Accounts.logIn("13900139000");
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13900139000", mine.phoneText.getText().toString());
		mine.getView().findViewById(R.id.ll_message).performClick();
		assertStarted(main, MessageAct.class);
		mine.getView().findViewById(R.id.ll_set).performClick();
		assertStarted(main, SettingAct.class);
		// Takes the activity through to destroy so it does not outlive the case.
		controller.pause().stop().destroy();
	}

	private static void assertStarted(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so successive calls check
		// successive starts in order.
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}
}
