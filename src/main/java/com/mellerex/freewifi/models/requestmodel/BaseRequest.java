/*
 * Common fields for server requests: client version, platform 2, a fixed channel id and device id,
 * plus a token callers set. The constructor reads ANDROID_ID and the version name from the
 * WIFIApplication instance, so that instance must exist before any subclass is created.
 */
package com.mellerex.freewifi.models.requestmodel;

import android.provider.Settings;

import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.models.BaseObject;

import java.io.Serializable;

public class BaseRequest extends BaseObject implements Serializable {

    private String clientVersion = null;
    private int platform = 2;
    private String channelId = "00001";
    private String deviceid = null;

    public String token = null;

    public BaseRequest() {
        deviceid = Settings.Secure.getString(WIFIApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        clientVersion = WIFIApplication.getInstance().getVersionName();
    }

}
