/*
 * Checks the info tab against the Backend started by ScreenRuns.startBackend. Loading is
 * asynchronous, so each check first polls with ScreenRuns.waitFor until the fragment's fields
 * settle. The first case follows one path: the tab loads and fills NewsCache, a second visit
 * reloads without duplicating rows, and an item click opens NewsDetailActivity on the backend
 * page. A new MainActivity then shows the changed top news in its banner and scrolls the banner on
 * its own, and NewsActivity fills its list from the cache alone. The second case builds the two
 * banner views directly and feeds each of them two lists in a row.
 */
package com.mellerex.freewifi.activitys.infos;

import static com.mellerex.freewifi.ScreenRuns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonObject;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.ScreenRuns;
import com.mellerex.freewifi.activitys.MainActivity;
import com.mellerex.freewifi.database.NewsCache;
import com.mellerex.freewifi.models.advert.AdvertisementModel;
import com.mellerex.freewifi.models.news.NewsModel;
import com.mellerex.freewifi.views.AdvertViewPager;
import com.mellerex.freewifi.views.NewsViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** A18: the info tab lists the news and the top news, keeps them in NewsCache, and opens a news item's detail. */
@RunWith(RobolectricTestRunner.class)
public class InfoTabTest {

	@Test
	public void infoTabListsTheNewsCachesThemAndOpensTheirDetail() throws Exception {
		// The backend must be up before the activity starts, because showing the tab triggers the
		// load.
		ScreenRuns.startBackend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.rbtn_advertisement)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is looked up by its TAG through MainActivity's fragments field, so the test
		// reads the same instance the tab shows.
		InfoMainFragment info = (InfoMainFragment) main.fragments.findFragment(InfoMainFragment.TAG);
		// Both conditions are needed: the list can be filled before the banner pager exists.
		waitFor(() -> info.newsList.size() == 2 && info.newsPager != null);
		assertEquals("Safer public networks", info.newsList.get(0).title);
		assertEquals(2, NewsCache.getInstance().queryNews(0).size());
		assertEquals("Free Wi-Fi in every station", NewsCache.getInstance().queryTopNews().title);

		// back to the tab: it loads again, without doubling the list
		((RadioButton) main.findViewById(R.id.rbtn_conn_wifi)).performClick();
		((RadioButton) main.findViewById(R.id.rbtn_advertisement)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Waiting for isLoading to drop lets the second load finish, so the size check proves the
		// rows were replaced, not appended.
		waitFor(() -> !info.isLoading);
		assertEquals(2, info.newsList.size());
		// On a ListView with header views, getCount counts them too, so the expected value is more
		// than the two news rows.
		assertEquals(2 + 2 + 1, info.listView.getCount());

		// the second news item (the first is its place's header)
		int position = info.listView.getHeaderViewsCount() + 1;
		info.listView.performItemClick(info.listView.getChildAt(position), position, 0);
		// getNextStartedActivity consumes the intent the click started, so it can be replayed into
		// the detail screen.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("3", ((NewsModel) open.getSerializableExtra("newsdetail")).id);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		// The detail screen loads its page asynchronously, so the URL is polled before it is
		// compared.
		waitFor(() -> shadowOf(detail.webView).getLastLoadedUrl() != null);
		assertEquals(Backend.SITE + Backend.PAGES + "news.html", shadowOf(detail.webView).getLastLoadedUrl());

		// the next start, with two other top news on the backend: the banner gives way to them
		JsonObject shown = Backend.news.remove(0);
		for (int id = 4; id <= 5; id++) {
			// deepCopy keeps each added item independent of the removed template and of each
			// other.
			JsonObject top = shown.deepCopy();
			top.addProperty("id", String.valueOf(id));
			// Each top news item gets its own picture address, so the banner's order can be
			// checked page by page.
			top.addProperty("showUrl", Backend.SITE + Backend.PAGES + "news" + id + ".png");
			Backend.news.add(top);
		}
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) next.findViewById(R.id.rbtn_advertisement)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		InfoMainFragment again = (InfoMainFragment) next.fragments.findFragment(InfoMainFragment.TAG);
		String pictures = Backend.SITE + Backend.PAGES + "news";
		// The banner must hold exactly the two new pictures, in this order, with nothing left from
		// the earlier banner.
		waitFor(() -> banner(again.newsPager).equals(List.of(pictures + "4.png", pictures + "5.png")));
		// the user lets go of the banner: it moves on by itself
		again.newsPager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// idleFor advances the looper clock three seconds, running any delayed callbacks due in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The inner ViewPager moved from page 0 to page 1 without further input.
		assertEquals(1, ((ViewPager) again.newsPager.getChildAt(0)).getCurrentItem());

		// the news list screen starts from the cache, before the backend answers
		Backend.news.clear();
		// Only create() runs and the backend has no news, so the two items can only have come from
		// NewsCache.
		NewsActivity list = Robolectric.buildActivity(NewsActivity.class).create().get();
		assertEquals(2, list.newsList.size());
	}

	/** Banners laid out before their list, then given a list and another one, show the last list alone. */
	@Test
	public void bannersGivenANewListShowThatListAlone() throws Exception {
		ScreenRuns.startBackend();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String pictures = Backend.SITE + Backend.PAGES + "news";
		NewsViewPager news = new NewsViewPager(activity);
		AdvertViewPager adverts = new AdvertViewPager(activity);
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		// Fixed heights of 160 and 120 pixels give both banners a size before they receive any
		// list.
		screen.addView(news, LayoutParams.MATCH_PARENT, 160);
		screen.addView(adverts, LayoutParams.MATCH_PARENT, 120);
		activity.setContentView(screen);
		// Idling here lays the banners out before their lists arrive, which is the order this case
		// covers.
		shadowOf(Looper.getMainLooper()).idle();
		news.setNewsList(List.of(news(pictures + "1.png"), news(pictures + "4.png")));
		news.setNewsList(List.of(news(pictures + "5.png")));
		adverts.setAdverts(List.of(advert(pictures + "1.png"), advert(pictures + "4.png")));
		adverts.setAdverts(List.of(advert(pictures + "5.png")));
		shadowOf(Looper.getMainLooper()).idle();
		// For a one-item list the news banner holds two pages and the advert banner three, all
		// showing only the last list's picture.
		assertEquals(List.of(pictures + "5.png", pictures + "5.png"), banner(news));
		assertEquals(List.of(pictures + "5.png", pictures + "5.png", pictures + "5.png"), banner(adverts));
	}

	/**
	 * Only the picture is set, since banner() reads nothing else.
	 */
	private static NewsModel news(String picture) {
		NewsModel news = new NewsModel();
		news.showUrl = picture;
		return news;
	}

	private static AdvertisementModel advert(String picture) {
		AdvertisementModel advert = new AdvertisementModel();
		advert.setAdvertPicURL(picture);
		return advert;
	}

	/** The pictures of a banner's pages. */
	private static List<String> banner(ViewGroup banner) {
		// Expects child 0 to be the pager and every page under it to be a NetworkImageView, so the
		// image URL can be read off each page.
		ViewGroup pages = (ViewGroup) banner.getChildAt(0);
		List<String> pictures = new ArrayList<>();
		for (int i = 0; i < pages.getChildCount(); i++) {
			pictures.add(((NetworkImageView) pages.getChildAt(i)).getImageURL());
		}
		return pictures;
	}
}
