/*
 * In-memory bitmap cache keyed by URL and capped at 0x400000 bytes of pixel data. Each entry costs
 * its row bytes times its height.
 */
package com.mellerex.ad;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap>
{

    @Override
    protected final int sizeOf(String url, Bitmap bitmap)
    {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    BitmapLruCache(ImageCache imagecache)
    {
        super(0x400000);
        imageCache = imagecache;
    }
    final ImageCache imageCache;
}
