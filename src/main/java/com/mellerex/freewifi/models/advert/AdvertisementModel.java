/*
 * Advertisement entry with image URL, path, type and order value; the AdvertPicURL accessors read
 * and write url.
 */
package com.mellerex.freewifi.models.advert;

import com.mellerex.freewifi.models.BaseObject;

public class AdvertisementModel extends BaseObject {

    public String url;
    public String path;
    public String type;
    public String order_seq;

    public String getAdvertPicURL() {
        return url;
    }

    public void setAdvertPicURL(String url) {
        this.url = url;
    }
}
