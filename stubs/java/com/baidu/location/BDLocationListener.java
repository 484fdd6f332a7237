/*
 * Stand-in for the Baidu location SDK's listener (not the SDK): a device service that can't be had here.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
