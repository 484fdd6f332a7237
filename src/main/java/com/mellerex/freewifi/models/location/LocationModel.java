/*
 * Plain holder for one location result: coordinates, radius and address go through getters and
 * setters, while province, city and city code are public fields. Everything starts at zero or null
 * until it is set.
 */
package com.mellerex.freewifi.models.location;

import com.mellerex.freewifi.models.BaseObject;

/**
 * 一次定位结果：经纬度、精度半径、地址与省市
 */
public class LocationModel extends BaseObject {
	private double latitude = 0;
	private double lontitude = 0;
	private float radius = 0;
	private String address = null;
	public String provinceName = null;
	public String cityName = null;
	public String cityCode = null;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Longitude is read and written through the field lontitude.
	 */
	public double getLongitude() {
		return lontitude;
	}

	public void setLongitude(double lontitude) {
		this.lontitude = lontitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
