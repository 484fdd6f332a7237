package com.lorleza.wlan.sdk.connection;

import com.lorleza.wlan.sdk.api.EventListener;

import org.json.JSONObject;

/**
 * Hands one event to the app's listener on the thread it is posted to; any error is swallowed.
 */
final class JsonSendTask
        implements Runnable {
    private final JSONObject data;

    JsonSendTask(JSONObject data) {
        this.data = data;
    }

    @Override
    public final void run() {
        try {
            if (SdkManager.eventListener != null) {
                EventListener listener = SdkManager.eventListener;
                JSONObject event = this.data;
                listener.accessPointAvailableNotification(event);
            }
        } catch (Throwable ignored) {
        }
    }
}
