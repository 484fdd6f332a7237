/*
 * Stand-in for the Baidu location SDK's client (not the SDK): a device service that can't be had here.
 * It keeps its options, listeners and started state; only the members the code calls.
 */
package com.baidu.location;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    final Context context;
    final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    LocationClientOption option = new LocationClientOption();
    boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
