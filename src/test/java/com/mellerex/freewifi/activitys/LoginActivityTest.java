package com.mellerex.freewifi.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.service.WIFIService;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.libs.security.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import standin.Backend;

/** A10: register with a phone number, log in with the SMS code; an expired token is renewed. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void theSmsCodeLogsInAndTheMainScreenRenewsAnExpiredToken() throws Exception {
		Accounts.startBackend();
		final LoginInfo login = Accounts.logIn("13800138000");
		assertEquals("13800138000", login.account);
		assertEquals(MD5.crypt(Backend.smsCodes.get("13800138000")).toLowerCase(), login.password);
		assertEquals("13800138000", Backend.sessions.get(login.token).account);
		assertEquals("13800138000", RuntimeEnvironment.getApplication()
				.getSharedPreferences("LoginUserName", 0).getString("UserName", null));

		// the token expires; the next start of the main screen has the service log in again with the kept password
		Backend.sessions.get(login.token).expiresAt = 0;
		ServiceController<WIFIService> service = Robolectric.buildService(WIFIService.class).create();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Accounts.await(new Callable<Boolean>() {
			public Boolean call() {
				return !login.token.equals(CommonUtils.loadLoginInfo(RuntimeEnvironment.getApplication()).token);
			}
		});
		String renewed = CommonUtils.loadLoginInfo(RuntimeEnvironment.getApplication()).token;
		assertTrue(Backend.sessions.get(renewed).expiresAt > System.currentTimeMillis());
		main.pause().stop().destroy();
		service.destroy();
	}
}
