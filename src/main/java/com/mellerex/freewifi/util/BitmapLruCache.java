/*
 * Memory cache for bitmaps keyed by URL, limited to 0x400000 bytes (4 MB) of pixel data.
 */
package com.mellerex.freewifi.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap>
{
    final TwoLevelBitmapCache owner;

    BitmapLruCache(TwoLevelBitmapCache cache)
    {
        super(0x400000);
        owner = cache;
    }

    @Override
    protected final int sizeOf(String key, Bitmap bitmap)
    {
        // Size is counted in bytes, row bytes times height, so it matches the byte limit; a 100 by
        // 100 ARGB_8888 bitmap counts 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
