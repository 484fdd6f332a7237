/*
 * Exercises SettingAct for a logged-in user who is online through a partner portal. One click on
 * the push switch writes "acceptMsg" false into the "settings" preferences. A newer backend
 * versionCode makes the update row show an UpdateDialog. Confirming logout clears the saved login,
 * hides the button and finishes the screen, then asynchronously removes the backend's online
 * record and the stored hotspot.
 */
package com.mellerex.freewifi.activitys.mine.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.google.gson.JsonObject;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.ScreenRuns;
import com.mellerex.freewifi.activitys.Accounts;
import com.mellerex.freewifi.activitys.update.UpdateDialog;
import com.mellerex.freewifi.models.ssid.SuccessConnSSID;
import com.mellerex.freewifi.service.WIFIService;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.SharedPrefsStore;
import com.mellerex.freewifi.util.SuccessSsidStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/** A13: the push switch is kept, an update is offered, logging out logs the partner portal off too. */
@RunWith(RobolectricTestRunner.class)
public class SettingActTest {

	@Test
	public void pushSwitchUpdateCheckAndLogoutThatLogsThePortalOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ScreenRuns.startBackend();
		String account = Accounts.logIn("13600136000").account;
		ServiceController<WIFIService> service = Robolectric.buildService(WIFIService.class).create();
		// online through the ChinaNet partner's portal, as OnlineLoginTask leaves it
		SuccessConnSSID hotspot = new SuccessConnSSID();
		// The hotspot's partner and user IP match the online record added below, so the logoff can
		// find it.
		hotspot.authenticationWay = "1";
		hotspot.partnerId = 2;
		hotspot.userIP = "10.1.2.3";
		SuccessSsidStore.saveSuccessSsid(hotspot);
		JsonObject online = new JsonObject();
		online.addProperty("user", account);
		online.addProperty("partner", 2);
		online.addProperty("clientIp", "10.1.2.3");
		// Backend.online holds the record the logoff must remove; the wait below watches it empty.
		Backend.online.add(online);

		SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
		settings.findViewById(R.id.img_fixmsg).performClick();
		assertFalse(new SharedPrefsStore(app, "settings").getBoolean("acceptMsg"));

		// Any versionCode above the app's own makes the check offer an update.
		Backend.versionCode = 2;
		settings.findViewById(R.id.ll_update_app).performClick();
		ScreenRuns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

		settings.findViewById(R.id.btn_logout).performClick();
		// Logging out needs confirmation; the latest dialog here is the confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.but_sure).performClick();
		assertNull(CommonUtils.loadLoginInfo(app));
		assertEquals(View.GONE, settings.findViewById(R.id.btn_logout).getVisibility());
		assertTrue(settings.isFinishing());
		// Logging off the portal runs after the screen has finished, so it is polled.
		ScreenRuns.waitFor(() -> Backend.online.isEmpty());
		assertNull(SuccessSsidStore.loadSuccessSsid());
		service.destroy();
	}
}
