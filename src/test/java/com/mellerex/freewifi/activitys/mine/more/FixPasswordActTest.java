/*
 * Opens FixPasswordAct through the intent SettingAct starts, so the screen gets what settings
 * passes it. It asks for a fresh SMS code, types that code as the old password, and sets a new
 * one. Both the backend's password table and the app's saved login info must then hold the new
 * password's lower-case MD5.
 */
package com.mellerex.freewifi.activitys.mine.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.ScreenRuns;
import com.mellerex.freewifi.activitys.Accounts;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.views.PWDTextView;
import com.mellerex.libs.security.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** A14: from the settings, a new SMS code as the old password, then the new password, kept by backend and app. */
@RunWith(RobolectricTestRunner.class)
public class FixPasswordActTest {

	@Test
	public void aNewCodeServesAsTheOldPasswordForTheNewOne() throws Exception {
		ScreenRuns.startBackend();
		// The code saved from login lets the wait below tell when a new code has been issued.
		final String firstCode = Backend.smsCodes.get(Accounts.logIn("13500135000").account);
		SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
		settings.findViewById(R.id.ll_fixpassword).performClick();
		Intent opened = shadowOf(settings).getNextStartedActivity();
		final FixPasswordAct fix = Robolectric.buildActivity(FixPasswordAct.class, opened).setup().get();

		fix.findViewById(R.id.bt_verification).performClick();
		// A changed code is the sign that the verification click reached the backend.
		ScreenRuns.waitFor(() -> !firstCode.equals(Backend.smsCodes.get("13500135000")));
		type(fix, R.id.et_oldpwd, Backend.smsCodes.get("13500135000"));
		type(fix, R.id.et_newpwd, "secret77");
		type(fix, R.id.et_confirmpwd, "secret77");
		fix.findViewById(R.id.btn_modify).performClick();
		// The screen finishes only once the change succeeded, so the stored values below are
		// final.
		ScreenRuns.waitFor(() -> fix.isFinishing());
		// Lower-cased to match the form both stores keep.
		String md5 = MD5.crypt("secret77").toLowerCase();
		assertEquals(md5, Backend.passwords.get("13500135000"));
		assertEquals(md5, CommonUtils.loadLoginInfo(RuntimeEnvironment.getApplication()).password);
	}

	private static void type(FixPasswordAct screen, int id, String text) {
		((PWDTextView) screen.findViewById(id)).getEditText().setText(text);
	}
}
