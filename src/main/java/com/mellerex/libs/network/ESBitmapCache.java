/*
 * Gives Volley's ImageLoader an in-memory bitmap cache: lookups and stores go straight to a
 * SizedBitmapCache bounded by total bitmap bytes, and each access is logged under the tag volley.
 */
package com.mellerex.libs.network;

import android.graphics.Bitmap;
import android.util.Log;

import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

public class ESBitmapCache implements ImageCache {
    private LruCache<String, Bitmap> memoryCache;

    public ESBitmapCache() {
        this.memoryCache = new SizedBitmapCache(this);
    }

    @Override
    public Bitmap getBitmap(String key) {
		Log.i("volley","get cache from " + key);
		return memoryCache.get(key);
	}

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
		Log.i("volley", "add cache from " + key);
		// Null bitmaps are skipped because LruCache rejects null values.
		if (bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

}
