package com.mellerex.ad;

public abstract interface OnClickAd {
    public boolean onClickAd(String event, String url, String content);
}
