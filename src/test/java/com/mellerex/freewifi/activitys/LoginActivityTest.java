/*
 * Logs in through Accounts.logIn, then sets the session's expiry in Backend to 0 and starts
 * MainActivity. It waits until the saved token changes and checks that the new session is still
 * valid. The first test creates WIFIService before logging in (a warm start) and checks the ad
 * columns the login cached. The second test lets MainActivity start the service and creates it
 * from the recorded intent (a cold start), then waits for the cached dictionaries. Both tests rely
 * on ScreenRuns.startBackend clearing Backend.
 */
package com.mellerex.freewifi.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mellerex.freewifi.ScreenRuns;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.models.Dictionary;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.responsemodels.ColumnResp;
import com.mellerex.freewifi.models.responsemodels.DictionaryResp;
import com.mellerex.freewifi.service.WIFIService;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.libs.cache.ESCacheUtils;
import com.mellerex.libs.security.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.Backend;

/** A10: register with a phone number, log in with the SMS code; an expired token is renewed (A22: with the
 *  service's ad columns and dictionaries). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void theSmsCodeLogsInAndTheMainScreenRenewsAnExpiredToken() throws Exception {
		ScreenRuns.startBackend();
		ServiceController<WIFIService> service = Robolectric.buildService(WIFIService.class).create();
		final LoginInfo login = Accounts.logIn("13800138000");
		assertEquals("13800138000", login.account);
		// The app keeps the lowercase MD5 of the SMS code as the password.
		assertEquals(MD5.crypt(Backend.smsCodes.get("13800138000")).toLowerCase(), login.password);
		// The saved token is the key of the session Backend created for this account.
		assertEquals("13800138000", Backend.sessions.get(login.token).account);
		assertEquals("13800138000", RuntimeEnvironment.getApplication()
				.getSharedPreferences("LoginUserName", 0).getString("UserName", null));

		// the login had the service fetch the ad columns
		ScreenRuns.waitFor(() -> cached("column_connwifi3", ColumnResp.class) != null);
		// The cached column list holds the two entries Backend serves.
		assertEquals(2, cached("column_connwifi3", ColumnResp.class).data.size());

		// a warm start: the service runs already
		startMainScreenWithAnExpiredToken(login, false);
		service.destroy();
	}

	/** A cold start: the main screen starts the service only after asking it for the token and the dictionaries. */
	@Test
	public void aColdStartHasTheNewServiceRenewTheTokenAndFetchTheDictionaries() throws Exception {
		ScreenRuns.startBackend();
		LoginInfo login = Accounts.logIn("13800138000");
		ServiceController<WIFIService> service = startMainScreenWithAnExpiredToken(login, true);
		ScreenRuns.waitFor(() -> cached("column_advert", DictionaryResp.class) != null
				&& cached(AppConfig.partnerCodeKey, DictionaryResp.class) != null
				&& cached("service_agreement_114", Dictionary.class) != null);
		assertEquals("connect", cached("column_advert", DictionaryResp.class).data.get(0).pname);
		assertEquals("ChinaNet", cached(AppConfig.partnerCodeKey, DictionaryResp.class).data.get(1).codeb);
		assertTrue(cached("service_agreement_114", Dictionary.class).pname.endsWith("/agreement.html"));
		service.destroy();
	}

	/** Starts the main screen once the token expired, and on a cold start the service it starts; the service logs in
	 *  again with the kept password. */
	private static ServiceController<WIFIService> startMainScreenWithAnExpiredToken(LoginInfo login, boolean coldStart)
			throws Exception {
		// An expiry of 0 is before any current time, so Backend treats the session as expired.
		Backend.sessions.get(login.token).expiresAt = 0;
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// On a cold start the service is built from the intent MainActivity started, and only
		// onCreate runs. On a warm start this is null and the caller destroys its own service.
		ServiceController<WIFIService> service = coldStart ? Robolectric.buildService(WIFIService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create() : null;
		// Re-reads the saved login on every poll; the loop ends once a different token has been
		// saved.
		ScreenRuns.waitFor(() -> !login.token.equals(CommonUtils.loadLoginInfo(RuntimeEnvironment.getApplication()).token));
		String renewed = CommonUtils.loadLoginInfo(RuntimeEnvironment.getApplication()).token;
		// The renewed token's session expires in the future.
		assertTrue(Backend.sessions.get(renewed).expiresAt > System.currentTimeMillis());
		main.pause().stop().destroy();
		return service;
	}

	private static <T> T cached(String key, Class<T> type) {
		// Reads the value stored under key and converts it to type; the tests treat null as "not
		// cached yet".
		return ESCacheUtils.getInstance().getSharePreference(RuntimeEnvironment.getApplication(), key, type);
	}
}
