/*
 * Callback taking an ad's JSON, a URL and a name, returning a boolean.
 */
package com.mellerex.ad;

public interface OnClickAd {
    public boolean onClickAd(String adJson, String url, String adName);
}
