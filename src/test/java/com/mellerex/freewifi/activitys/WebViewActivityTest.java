/*
 * Two tests of WebViewActivity. The first opens it with a URL and a title, then calls the chrome
 * client's onShowFileChooser with a callback that collects the URIs. It checks the picker the
 * screen starts and that a pause and resume do not reload the page. It then returns a result and
 * checks that the callback got exactly that URI. The second opens it without a URL and expects the
 * network-error message. It then opens a URL while there is no active network and restores the
 * network; a tap on the loading view must load that URL with exactly one reload.
 */
package com.mellerex.freewifi.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import com.mellerex.freewifi.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.Backend;

/** A20: the web page screen shows the page it is given (or waits for the network), and a page's file input opens the picker. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void showsThePageAndHandsThePickedFileToIt() {
		String page = Backend.SITE + Backend.PAGES + "ad.html";
		Intent intent = new Intent().putExtra("WebViewURL", page).putExtra("kindname", "Ad");
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		WebViewActivity screen = controller.get();
		assertEquals("Ad", ((TextView) screen.findViewById(R.id.title_bar_left)).getText().toString());
		assertEquals(page, shadowOf(screen.webView).getLastLoadedUrl());

		// the page's <input type="file">: WebView asks its chrome client (Android 5.0 and later)
		List<Uri[]> chosen = new ArrayList<Uri[]>();
		// chosen::add serves as the ValueCallback; true means the screen took over the file
		// request.
		assertTrue(shadowOf(screen.webView).getWebChromeClient().onShowFileChooser(screen.webView, chosen::add, null));
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		// The started intent is a chooser that carries the real request in EXTRA_INTENT.
		Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// the picker covers the screen: the page keeps its state for the answer
		controller.pause().resume();
		// Zero reloads across pause and resume means the page keeps its state while the picker is
		// up.
		assertEquals(0, shadowOf(screen.webView).getReloadInvocations());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Passing the same intent that was started routes the result to the request code the
		// screen used.
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(1, chosen.size());
		assertArrayEquals(new Uri[] { photo }, chosen.get(0));
	}

	@Test
	public void opensWithoutAPageAndLoadsThePageOpenedOfflineWhenTheNetworkIsBack() {
		WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		assertEquals("网络异常，请点击屏幕重试",
				((TextView) empty.loadingView.findViewById(R.id.tv_state_msg)).getText().toString());

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the network can be restored after the offline start.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		String page = Backend.SITE + Backend.PAGES + "ad.html";
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("WebViewURL", page)).setup().get();
		shadowOf(network).setActiveNetworkInfo(online);
		// The tap on the loading view is the retry.
		screen.loadingView.performClick();
		assertEquals(page, shadowOf(screen.webView).getLastLoadedUrl());
		// Exactly one reload: the retry loaded the page once.
		assertEquals(1, shadowOf(screen.webView).getReloadInvocations());
	}
}
