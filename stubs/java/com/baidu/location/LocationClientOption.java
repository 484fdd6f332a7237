package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (a device service, not rebuilt here). Only the
 * scan span changes what the stand-in LocationClient does; the rest is kept as given.
 */
public final class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "gcj02";
	private int scanSpan = 0;
	private boolean needAddress = false;
	private boolean openGps = false;
	private boolean locationNotify = false;
	private boolean ignoreKillProcess = true;
	private boolean ignoreCacheException = true;
	private String addrType = null;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	/**
	 * Has no effect here: BDLocation returns the setting's numbers as written, whereas Baidu's SDK
	 * gives coordinates in the type requested.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 the client locates once per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
		this.ignoreCacheException = ignoreCacheException;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
