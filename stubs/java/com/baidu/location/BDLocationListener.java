package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (a device service, not rebuilt here):
 * LocationClient hands it each fix.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
