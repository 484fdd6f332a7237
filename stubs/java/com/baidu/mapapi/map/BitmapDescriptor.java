package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer, not rebuilt here): the image of a marker, kept as its resource id.
 */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
