/*
 * Keeps bitmaps in a least-recently-used cache whose 4 MiB capacity is counted in bytes, because
 * sizeOf reports each bitmap's byte count.
 */
package com.mellerex.libs.network;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/** 基于内存的图片缓存实现 */
final class SizedBitmapCache extends LruCache<String, Bitmap> {
	final ESBitmapCache owner;
	SizedBitmapCache(ESBitmapCache owner){
		super(1024 * 1024 * 4);
		this.owner = owner;
	}
	/** 按图片占用的字节数计算大小 */
	@SuppressLint("NewApi")
	@Override
	protected final int sizeOf(String key, Bitmap value) {
		// API 12 and later use getByteCount; earlier releases use row bytes times height, so 400
		// row bytes and 100 rows give 40,000.
		return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) ? value
			.getByteCount() : (value.getRowBytes() * value.getHeight());
	}
}
