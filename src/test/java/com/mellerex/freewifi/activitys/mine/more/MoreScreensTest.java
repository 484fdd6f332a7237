/*
 * Covers the smaller screens under Mine and settings, each started alone against a fresh Backend.
 * The agreement page URL comes from the backend's dictionaries and must survive their removal.
 * About shows the version text. Feedback refuses empty text, counts characters and posts with the
 * saved login. The lucky draw screen shows its title and closes from the title bar.
 */
package com.mellerex.freewifi.activitys.mine.more;

import static com.mellerex.freewifi.ScreenRuns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.ScreenRuns;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import standin.Backend;

/** A15 service agreement, A16 about, A17 feedback, A25 lucky draw: the screens the "Mine" tab and settings open. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

	/**
	 * Runs before every case, so each starts with a fresh backend.
	 */
	@Before
	public void startBackend() {
		ScreenRuns.startBackend();
	}

	@Test
	public void serviceAgreementShowsThePageTheDictionaryNamesAndKeepsItsAddress() throws Exception {
		String page = Backend.SITE + Backend.PAGES + "agreement.html";
		ServiceAgreementActivity screen = Robolectric.buildActivity(ServiceAgreementActivity.class).setup().get();
		waitFor(() -> shadowOf(screen.webView).getLastLoadedUrl() != null);
		assertEquals(page, shadowOf(screen.webView).getLastLoadedUrl());

		// With the dictionaries gone, the second screen can only take the address from what the
		// first one kept.
		Backend.dictionaries.clear();
		ServiceAgreementActivity again = Robolectric.buildActivity(ServiceAgreementActivity.class).setup().get();
		// No wait here: the kept address is loaded during setup.
		assertEquals(page, shadowOf(again.webView).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本v1.0_1", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndSendsAWrittenOne() throws Exception {
		// An expiry of Long.MAX_VALUE keeps the session valid for the whole case; its token
		// matches the login info saved next.
		Backend.sessions.put("token-1", new Backend.Session("13800000000", Long.MAX_VALUE));
		LoginInfo info = new LoginInfo();
		info.account = "13800000000";
		info.token = "token-1";
		CommonUtils.saveLoginInfo(RuntimeEnvironment.getApplication(), info);
		AdviceBackAct screen = Robolectric.buildActivity(AdviceBackAct.class).setup().get();

		screen.findViewById(R.id.but_commit).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.et_content)).setText("Slow login at the station");
		// "Slow login at the station" has 25 characters of the 500 allowed.
		assertEquals("(25/500字)", screen.countText.getText().toString());
		screen.findViewById(R.id.but_commit).performClick();
		// The screen finishes only after the backend accepted the feedback.
		waitFor(screen::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Backend.feedbacks.size());
		JsonObject sent = Backend.feedbacks.get(0);
		// The sender is the saved login's account, not text typed on the screen.
		assertEquals("13800000000", sent.get("user").getAsString());
		assertEquals("Slow login at the station", sent.get("content").getAsString());
	}

	@Test
	public void luckyDrawShowsItsTitleAndGoesBack() {
		LuckdrawAct screen = Robolectric.buildActivity(LuckdrawAct.class).setup().get();
		// The left title-bar view carries the screen title and acts as the back control.
		TextView back = (TextView) screen.findViewById(R.id.title_bar_left);
		assertEquals("抽奖", back.getText().toString());
		back.performClick();
		assertTrue(screen.isFinishing());
	}
}
