/*
 * Bitmap cache with a 4 MB in-memory LRU level in front of BitmapDiskCache. getBitmap checks
 * memory, then disk, and copies disk hits into memory; putBitmap writes to disk and then to
 * memory.
 */
package com.mellerex.freewifi.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.mellerex.libs.network.ESBitmapCache;

/** 使用二级缓存的BitmapCache实现类 */
public final class TwoLevelBitmapCache extends ESBitmapCache
{

    private LruCache<String, Bitmap> memoryCache = null;

    public TwoLevelBitmapCache()
    {
        memoryCache = new BitmapLruCache(this);
    }

    @Override
    public final Bitmap getBitmap(String url)
    {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null)
        {
            // 首次创建实例时会清理磁盘缓存
            BitmapDiskCache.getInstance();
            // The disk read runs on the calling thread.
            bitmap = BitmapDiskCache.loadBitmap(url);
            if (bitmap != null)
            {
                memoryCache.put(url, bitmap);
            }
        }

        return bitmap;
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap)
    {
        // 首次创建实例时会清理磁盘缓存
        BitmapDiskCache.getInstance();
        BitmapDiskCache.saveBitmap(bitmap, url);

        // LruCache rejects null values, so bitmap must not be null here.
        memoryCache.put(url, bitmap);
    }
}
