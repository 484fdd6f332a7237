package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu map SDK (a map renderer, not rebuilt here): a point as latitude and longitude.
 */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
