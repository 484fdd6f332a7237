/*
 * Checks the rules behind AdView: AdInfo.parse for each ad type, fetching with a per-place cache
 * in StatDatabase, rotation by AdRotateTask, the ViewPager carousel, and StatUploadTask. setUp
 * starts AdServer under /adApi, points AdView's static load URL at it and clears the stats table,
 * so each test starts with no stats. Tests that switch the URL to /missing make every fetch fail.
 * Work posted to the main looper runs only when idle or waitFor drains it, so assertions after a
 * post call one of them first.
 */
package com.mellerex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;
import standin.StandIn;

/** The rules B1 and B2 rest on: the ad JSON of each type, the ad cache, rotation, and the stat upload. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private static final String BASE = "http://api.wifi-service.example:8082/adApi";
    private Activity activity;
    private StatDatabase db;

    @Before
    public void setUp() {
        AdServer.start("/adApi");
        AdView.setLoadURL(BASE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = StatDatabase.getInstance(activity);
        db.clearStats();
    }

    @Test
    public void parseReadsEachAdTypeAndRejectsAnIncompleteAd() {
        // This text ad has an empty android_url, and parse falls back to iphone_url for
        // androidUrl.
        AdInfo text = AdInfo.parse(activity, "{ad_id:1,ad_name:n,ad_category:'2',ad_desc:d,ad_type:1,test_flag:'false',"
                + "ad_backcolor:'#FFFFFF',text_main_title:Main,main_title_color:default,main_title_size:'16',text_sub_title:Sub,"
                + "sub_title_color:default,sub_title_size:'12',main_is_scroll:2,sub_is_scroll:1,ad_event:2,android_url:'',iphone_url:'http://i/app'}");
        assertEquals("Main", text.mainTitle);
        assertEquals("Sub", text.subTitle);
        assertEquals("http://i/app", text.androidUrl);

        // A picture ad loads its image from pic_url on AdServer, and ad_event 4 with a call value
        // fills callNumber.
        AdInfo picture = AdInfo.parse(activity, "{ad_id:2,ad_name:n,ad_category:'1',ad_desc:d,ad_type:2,test_flag:'false',"
                + "ipad_url:'',pic_url:'" + BASE + "/img/201.png',ad_event:4,call:'10086'}");
        assertNotNull(picture.getPicture());
        assertEquals("10086", picture.callNumber);

        // Type 3 puts its titles in the banner fields and reads openmap_y as mapY.
        AdInfo stream = AdInfo.parse(activity, "{ad_id:3,ad_name:n,ad_category:'1',ad_desc:d,ad_type:3,test_flag:'true',"
                + "ad_backcolor:default,text_main_title:Top,main_title_color:default,main_title_size:'16',text_sub_title:Below,"
                + "sub_title_color:default,sub_title_size:'12',main_is_scroll:1,sub_is_scroll:2,default_picurl:'" + BASE + "/img/203.png',"
                + "ad_event:5,openmap_x:22.5,openmap_y:114.1}");
        assertEquals("Top", stream.mainTitleBanner);
        assertEquals("Below", stream.subTitleBanner);
        assertNotNull(stream.getPicture());
        assertEquals(114.1, stream.mapY, 0.0);

        // A picture ad whose pic_url is empty is rejected with null.
        assertNull(AdInfo.parse(activity, "{ad_id:4,ad_name:n,ad_category:'1',ad_desc:d,ad_type:2,test_flag:'false',pic_url:''}"));
    }

    @Test
    public void fetchedAdsReplaceThePlacesCacheWhichShowsWhenTheServerFails() throws Exception {
        AdView view = new AdView(activity);
        view.setRequestParams("bssid", "cached-place", null, null);
        // Each of the first three requests returns the three ads and rewrites the place's cache.
        for (int i = 0; i < 3; i++) {
            assertEquals(3, AdView.requestAds(view).size());
        }
        assertEquals(3, db.loadAds(activity, "cached-place").size());
        assertNull("three requests at most", AdView.requestAds(view));
        view.resetRequestCounts();

        // With the URL on /missing the request fails, so loadStoredAds fills the list from the
        // cache of cached-place. The list fills only after idle() has run the main looper.
        AdView.setLoadURL(BASE + "/missing");
        assertNull(AdView.requestAds(view));
        view.onClickAd = (event, url, content) -> true;
        AdView.loadStoredAds(view);
        idle();
        assertEquals(3, view.getAdList().size());
        AdInfo first = (AdInfo) view.getAdList().get(0);
        // Ads taken from the cache get the view's click listener and the place id as their
        // referer.
        assertSame(view.onClickAd, first.clickListener);
        assertEquals("cached-place", first.referer);
        assertTrue(view.hasAd());
    }

    @Test
    public void anAdTheParserRejectsLeavesTheRestOfTheList() throws Exception {
        // The first ad of this reply has an empty pic_url and is rejected. The text ad after it is
        // still returned, so one ad comes back.
        StandIn.handle(AdServer.PORT, "/mixed/adservice/qryMobileNew.htm", exchange -> StandIn.reply(exchange, 200, null,
                ("{result:'00',resultlist:[{ad_id:4,ad_name:n,ad_category:'1',ad_desc:d,ad_type:2,test_flag:'false',pic_url:''},"
                        + textAd(5) + "]}").getBytes()));
        AdView.setLoadURL("http://api.wifi-service.example:8082/mixed");
        AdView view = new AdView(activity);
        view.setRequestParams("bssid", "mixed-place", null, null);
        assertEquals(1, AdView.requestAds(view).size());
    }

    @Test
    public void rotationShowsEachAdInTurnAfterTheOneBefore() {
        AdView view = new AdView(activity);
        view.setRequestInterval(5);
        List<AdInfo> ads = textAds();
        view.adList.addAll(ads);
        // Each pair is the index shown next and the one before it. With three ads the rotation
        // goes 1, 2, then wraps to 0, each time keeping the ad it replaced as the previous one.
        int[][] shown = {{1, 0}, {2, 1}, {0, 2}};
        for (int[] step : shown) {
            view.requesting = true; // no fetch in between
            new AdRotateTask(view).run();
            idle();
            assertSame(ads.get(step[0]), view.nextAdView.adData);
            assertSame(ads.get(step[1]), view.previousAdView.adData);
        }
    }

    @Test
    public void theCarouselScrollsToTheNextAdAfterTheInterval() {
        AdView view = new AdView(activity);
        // viewPagerMode 1 makes displayAd show the ads through viewPager.
        view.viewPagerMode = 1;
        view.setRequestInterval(5);
        view.adList.addAll(textAds());
        AdView.displayAd(view, 0);
        int first = view.viewPager.viewPager.getCurrentItem();
        // Idling 5000 ms of main-looper time, which is the 5 s interval, moves the pager on by one
        // item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(first + 1, view.viewPager.viewPager.getCurrentItem());
        // a touch that a parent takes over ends with a cancel, and the rotation goes on after it
        view.viewPager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.viewPager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(first + 2, view.viewPager.viewPager.getCurrentItem());
    }

    @Test
    public void theCarouselKeepsItsCloseButtonWhenShownAgain() {
        AdView view = new AdView(activity);
        view.viewPagerMode = 1;
        view.setRequestInterval(5);
        view.closeButtonBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        view.adList.addAll(textAds());
        AdView.displayAd(view, 0);
        // Displaying a second time must leave the close button attached to the view.
        AdView.displayAd(view, 0);
        assertSame(view, view.closeButton.getParent());
    }

    @Test
    public void aViewTakenFromItsWindowStopsFetching() throws Exception {
        AdView.setLoadURL(BASE + "/missing");
        AdView view = new AdView(activity);
        view.setRequestInterval(3);
        activity.setContentView(view);
        view.resetRequestCounts(); // a fetch at once and then every 3 s
        // Waits for the first fetch, which fails on /missing, to finish.
        waitFor(() -> view.requestCount == 1 && !view.requesting);
        ((ViewGroup) view.getParent()).removeView(view);
        // 3.5 s of real time is past the 3 s interval, so a fetch loop still running would have
        // made a second request.
        Thread.sleep(3500);
        assertTrue(view.requestCount == 1 && !view.requesting);
    }

    @Test
    public void anUploadClearsTheStatsOnlyWhenTheServerTakesThem() throws Exception {
        AdView view = new AdView(activity);
        AdInfo ad = textAds().get(0);
        // An impression and an action write two stat rows, one of stat_type 1 and one of stat_type
        // 2, as the payload below shows.
        ad.reportImpression("upload-place");
        ad.performAction("upload-place");
        waitFor(() -> db.queryStats("select * from stattb").size() == 2);

        AdView.setLoadURL(BASE + "/missing");
        new StatUploadTask(view, activity).execute().get();
        // A failed upload to /missing keeps both rows.
        assertEquals(2, db.queryStats("select * from stattb").size());

        AdView.setLoadURL(BASE);
        int before = AdServer.STATS.size();
        new StatUploadTask(view, activity).execute().get();
        assertTrue(db.queryStats("select * from stattb").isEmpty());
        // The payload at index before is the one this upload added to AdServer.STATS.
        String sent = AdServer.STATS.get(before);
        assertTrue(sent, sent.contains("\"ad_id\":\"1\",\"stat_type\":1") && sent.contains("\"ad_id\":\"1\",\"stat_type\":2"));
        assertTrue(sent, sent.contains("\"adPlaceId\":\"upload-place\""));
    }

    @Test
    public void anActivityAdWithoutParametersOpensItsClass() throws Exception {
        // Swaps the call event of a text ad for ad_event 8 with an activity class and no
        // parameters.
        AdInfo ad = AdInfo.parse(activity, textAd(6).replace("ad_event:4,call:'1'", "ad_event:8,activity:'android.app.Activity'"));
        ad.performAction("activity-place");
        assertEquals("android.app.Activity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The action also writes one stat row, which arrives later, so the test waits for it.
        waitFor(() -> db.queryStats("select * from stattb").size() == 1);
    }

    private List<AdInfo> textAds() {
        List<AdInfo> ads = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            ads.add(AdInfo.parse(activity, textAd(id)));
        }
        return ads;
    }

    /**
     * Builds a text ad with the given id, main title T followed by the id, and a call event, for
     * the rotation, carousel and stat tests.
     */
    private static String textAd(int id) {
        return "{ad_id:" + id + ",ad_name:n,ad_category:'1',ad_desc:d,ad_type:1,test_flag:'false',"
                + "ad_backcolor:default,text_main_title:T" + id + ",main_title_color:default,main_title_size:'16',text_sub_title:S,"
                + "sub_title_color:default,sub_title_size:'12',main_is_scroll:2,sub_is_scroll:2,ad_event:4,call:'1'}";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition every 20 ms for up to 15 s of real time and fails with "timed out" past
     * that. It runs the main looper each round so results posted there can arrive.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }
}
