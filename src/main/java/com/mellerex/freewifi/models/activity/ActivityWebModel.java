/*
 * Serializable holder for a web activity's share text, image URL, callback URL, share URL and an
 * integer type, with plain getters and setters. The string fields start empty rather than null.
 */
package com.mellerex.freewifi.models.activity;

import java.io.Serializable;

public class ActivityWebModel implements Serializable {
    public String shareContent = "";
    public String picURL = "";
    public String callbackURL = "";
    public String shareURL = "";
    /**
     * Has no initializer, so it stays 0 until setType is called.
     */
    public int type;

    public String getCallbackURL() {
        return callbackURL;
    }

    public String getPicURL() {
        return picURL;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareURL() {
        return shareURL;
    }

    public int getType() {
        return type;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public void setType(int type) {
        this.type = type;
    }
}
