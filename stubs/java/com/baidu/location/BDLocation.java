/*
 * Fixes come only from the parsed text setting, whereas Baidu's SDK computes them from GPS,
 * network and its servers.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (a device service, not rebuilt here). The stand-in
 * LocationClient builds it from the "location.fix" setting:
 * latitude,longitude[,radius[,province,city,cityCode[,address]]], or "error" for a failed fix (TypeServerError,
 * without coordinates).
 */
public final class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private int locType = TypeGpsLocation;

	private double latitude;
	private double longitude;
	private float radius;
	private String province;
	private String city;
	private String cityCode;
	private String addrStr;

	/** Returns null for an empty setting; a malformed number throws NumberFormatException. */
	static BDLocation fromSetting(String setting) {
		if (setting == null || setting.trim().length() == 0) {
			return null;
		}
		BDLocation location = new BDLocation();
		if ("error".equals(setting.trim())) {
			location.locType = TypeServerError;
			return location;
		}
		String[] parts = setting.split(",", 7);
		location.latitude = Double.parseDouble(parts[0].trim());
		location.longitude = Double.parseDouble(parts[1].trim());
		location.radius = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 0;
		location.province = parts.length > 3 ? parts[3].trim() : null;
		location.city = parts.length > 4 ? parts[4].trim() : null;
		location.cityCode = parts.length > 5 ? parts[5].trim() : null;
		location.addrStr = parts.length > 6 ? parts[6].trim() : null;
		return location;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
