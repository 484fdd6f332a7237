package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (a map renderer, not rebuilt here): the map needs no set-up, so initialize does nothing.
 */
public final class SDKInitializer {
	public static void initialize(Context context) {
	}
}
