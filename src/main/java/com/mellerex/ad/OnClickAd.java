package com.mellerex.ad;

public interface OnClickAd {
    public boolean onClickAd(String event, String url, String content);
}
