/*
 * Update-check request body: platform fixed to android, phone type and number, version name and
 * code, and app type 1.
 */
package com.mellerex.freewifi.models.requestmodel;

import com.mellerex.freewifi.models.BaseObject;

/**
 * 检查版本更新request
 */
public class AppUpdateRequest extends BaseObject {

    public String platform = "android";
    public String phoneType = "";
    public String phoneNum = "";
    public String versionName = "";
    public String versionCode = "";
    public String appType="1";
}
