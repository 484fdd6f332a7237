/*
 * Round-trips values through ESCacheUtils's shared-preference cache. A model object, a double and
 * a string each come back equal from the same key. An empty string or a key never written reads as
 * null, whatever type is asked for.
 */
package com.mellerex.libs.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ESCacheUtilsTest {

    /**
     * A small model with a number and a non-ASCII string, to show that both survive storage.
     */
    public static class Point {
        public double latitude;
        public String name;
    }

    @Test
    public void modelsNumbersAndStringsRoundTripAndEmptyReadsNull() {
        Context context = RuntimeEnvironment.getApplication();
        ESCacheUtils cache = ESCacheUtils.getInstance();
        Point point = new Point();
        point.latitude = 39.915;
        point.name = "天安门";
        cache.putSharePreference(context, "distance_50", point);
        // The type to read back is passed as a Class, and the result comes back as that type with
        // no cast.
        Point back = cache.getSharePreference(context, "distance_50", Point.class);
        assertEquals(39.915, back.latitude, 0);
        assertEquals("天安门", back.name);

        cache.putSharePreference(context, "locationpoint_latitude", 39.915d);
        assertEquals(39.915d, cache.getSharePreference(context, "locationpoint_latitude", Double.class), 0);
        // The space and the Chinese characters must come back unchanged.
        cache.putSharePreference(context, "city", "北京 市");
        assertEquals("北京 市", cache.getSharePreference(context, "city", String.class));

        // Overwriting the key with an empty string clears it: reading it as a Point gives null,
        // not a Point with default fields.
        cache.putSharePreference(context, "distance_50", "");
        assertNull(cache.getSharePreference(context, "distance_50", Point.class));
        // A key never written also reads as null.
        assertNull(cache.getSharePreference(context, "never_put", String.class));
    }
}
