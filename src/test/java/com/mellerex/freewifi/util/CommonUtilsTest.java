/*
 * Pins down CommonUtils's small helpers: login info stored in preferences and the login gate that
 * depends on it, SSID quote stripping and name matching, and string, IP and duration formatting.
 * The login test runs its steps in order against one activity, because each step reads what the
 * previous one stored.
 */
package com.mellerex.freewifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.wifi.WifiInfo;

import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.libs.cache.ESCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void loginInfoRoundTripsUntilLogoutClearsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With nothing stored under the login key, loading yields null rather than an empty
		// LoginInfo.
		assertNull(CommonUtils.loadLoginInfo(activity));

		LoginInfo info = new LoginInfo();
		info.account = "13800000000";
		info.password = "5f4dcc3b";
		info.token = "token-1";
		info.accountType = 2;
		CommonUtils.saveLoginInfo(activity, info);

		LoginInfo loaded = CommonUtils.loadLoginInfo(activity);
		assertEquals("13800000000", loaded.account);
		assertEquals("token-1", loaded.token);
		assertEquals(2, loaded.accountType);
		// With login info present, requireLogin returns true and starts no activity. Both calls
		// pass true, so only the stored state differs between them.
		assertTrue(CommonUtils.requireLogin(activity, true));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// SettingAct logs out by writing an empty value under the same key.
		ESCacheUtils.getInstance().putSharePreference(activity, "login_user_info", "");
		// An empty stored string reads as no login, the same as the missing key read earlier.
		assertNull(CommonUtils.loadLoginInfo(activity));
		assertFalse(CommonUtils.requireLogin(activity, true));
		// Without login info, requireLogin returns false and starts LoginActivity from the given
		// activity.
		assertEquals("com.mellerex.freewifi.activitys.LoginActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ssidHelpersStripQuotesAndMatchSpellings() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("114 Free");
		// The platform returns SSIDs that decode as UTF-8 wrapped in double quotes, which the
		// helpers below strip.
		assertEquals("\"114 Free\"", info.getSSID());
		assertEquals("114 Free", CommonUtils.getWifiSsid(info));
		assertEquals("114 Free", CommonUtils.getSsid(info));
		assertNull(CommonUtils.getSsid(null));
		assertEquals("Home", CommonUtils.trimSsidQuotes("Home"));
		// A lone quote character is kept, so one character is not treated as both an opening and a
		// closing quote.
		assertEquals("\"", CommonUtils.trimSsidQuotes("\""));
		assertNull(CommonUtils.trimSsidQuotes(null));

		// A pipe-separated list of spellings. Matching takes whole entries only, so 114 is not
		// found even though every entry starts with it. A string with no pipe is one entry.
		String spellings = "114 Free|114Free|114free";
		assertTrue(CommonUtils.isValueInList(spellings, "114free"));
		assertTrue(CommonUtils.isValueInList("ChinaNet", "ChinaNet"));
		assertFalse(CommonUtils.isValueInList(spellings, "114"));
		// A null list matches nothing.
		assertFalse(CommonUtils.isValueInList(null, "114Free"));

		// True when either string contains the other, in either order. A null first argument gives
		// false.
		assertTrue(CommonUtils.isEitherContains("ChinaNet-5G", "ChinaNet"));
		assertTrue(CommonUtils.isEitherContains("ChinaNet", "ChinaNet-5G"));
		assertFalse(CommonUtils.isEitherContains("aWiFi", "ChinaNet"));
		assertFalse(CommonUtils.isEitherContains(null, "ChinaNet"));
	}

	@Test
	public void keyAndAccountHelpers() {
		// Shorter input is padded with the character 0 up to 24 characters, and longer input is
		// cut to its first 24.
		assertEquals("1.010001key0000000000000", CommonUtils.padTo24("1.010001key"));
		assertEquals("abcdefghijklmnopqrstuvwx", CommonUtils.padTo24("abcdefghijklmnopqrstuvwxyz"));
		// The suffix keeps the @ and everything after it. Without an @ the result is an empty
		// string, not null.
		assertEquals("@wlan.example", CommonUtils.getDomainSuffix("user@wlan.example"));
		assertEquals("", CommonUtils.getDomainSuffix("13800000000"));
		// The int is read low byte first: 0x0101A8C0 gives 0xC0 = 192, then 0xA8 = 168, then 0x01
		// and 0x01.
		assertEquals("192.168.1.1", CommonUtils.ipToString(0x0101A8C0));
		// Seconds become hh:mm:ss. For example, 3665 = 3600 (1 h) + 60 (1 min) + 5 s.
		assertEquals("01:01:05", CommonUtils.formatDuration(3665));
	}
}
