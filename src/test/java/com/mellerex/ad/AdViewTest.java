/*
 * Drives an AdView, inflated from a compiled test layout, through one fetch from AdServer and one
 * tap on the shown ad. setUp has to set the load URL and init params before it inflates the view,
 * and only then sets the request params and the listener. Each listener call adds a "success
 * count" string to loads, and the tests wait on those strings. waitFor idles the Robolectric main
 * looper between polls, so work that background fetches post reaches the view. The stat rows are
 * read back from StatDatabase and from what AdServer received.
 */
package com.mellerex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;

/** B1 and B2: an AdView built as the app's layout builds it fetches ads from the stand-in, shows one, and records and uploads a tap. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private Activity activity;
    private AdView adView;
    /**
     * One entry per AdLoadedListener call: the success flag, a space, then the ad count. A
     * successful fetch of three ads gives "true 3", the exact string the tests wait for.
     */
    private final List<String> loads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server listens on the same path that the load URL below ends with, and it is up
        // before the view exists.
        AdServer.start("/adApi");
        AdView.setLoadURL("http://api.wifi-service.example:8082/adApi");
        AdView.setAdInitParams("test-app", "test-secret");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the stat table empty, so that the counts of 3 shown rows and 1 click row below
        // come only from this test.
        StatDatabase.getInstance(activity).clearStats();
        adView = (AdView) LayoutInflater.from(activity).inflate(layout("ad_view"), null);
        activity.setContentView(adView);
        adView.setRequestParams("00:11:22:33:44:55", "302", null, "0755");
        adView.setAdLoadedListener((success, adCount) -> loads.add(success + " " + adCount));
        adView.resetRequestCounts();
    }

    @After
    public void tearDown() {
        adView.updateRefreshTimer(false);
    }

    @Test
    public void fetchesAdsFromTheServerAndShowsOne() throws Exception {
        waitFor(() -> loads.contains("true 3"));
        assertEquals(3, adView.getAdList().size());
        AdLayout shown = shownAd();
        assertSame(adView.getAdList().get(0), shown.adData);
        assertTrue(shown.getChildCount() > 0);
    }

    @Test
    public void aTapRunsTheAdsActionAndIsRecordedAndUploaded() throws Exception {
        waitFor(() -> loads.contains("true 3"));
        // each fetched ad is recorded as shown (type 2), the tap as a click (type 1)
        waitFor(() -> StatDatabase.getInstance(activity)
                .queryStats("select * from stattb where stat_type = 2").size() == 3);
        // Focus is dropped before the tap and given back once the click row is stored; the upload
        // is awaited only after focus returns.
        adView.onWindowFocusChanged(false);
        AdLayout shown = shownAd();
        AdInfo ad = shown.adData;
        shown.performClick();
        waitFor(() -> StatDatabase.getInstance(activity)
                .queryStats("select * from stattb where stat_type = 1").size() == 1);
        adView.onWindowFocusChanged(true);
        // Matches ad_id immediately followed by stat_type 1, so this depends on the field order in
        // the uploaded JSON.
        waitFor(() -> AdServer.STATS.stream().anyMatch(s -> s.contains("\"ad_id\":\"" + ad.adId + "\",\"stat_type\":1")));
        // The click row leaves the local table once it has been uploaded.
        waitFor(() -> StatDatabase.getInstance(activity).queryStats("select * from stattb where stat_type = 1").isEmpty());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example.com/ad/" + ad.adId, opened.getDataString());
    }

    /** The carousel's current page (the app's AdView sets viewpagerflag 1): ViewPager adds it first. */
    private AdLayout shownAd() {
        // viewPager.viewPager is the carousel's inner ViewPager; child 0 is the page it added
        // first.
        return (AdLayout) adView.viewPager.viewPager.getChildAt(0);
    }

    /** A layout of src/test/res, compiled by aapt as the app's layouts are (see the pom). */
    static XmlResourceParser layout(String name) throws IOException {
        // The parser is built from a byte array that readAllBytes has already returned, so closing
        // the zip on return does not affect it.
        try (ZipFile apk = new ZipFile("target/test-layouts.ap_")) {
            return new XmlBlock(apk.getInputStream(apk.getEntry("res/layout/" + name + ".xml")).readAllBytes()).newParser();
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 s. The condition is checked first, so a condition that
        // already holds returns without idling. A timeout fails with "timed out".
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
