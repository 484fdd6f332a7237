package com.mellerex.freewifi.util;

import com.mellerex.freewifi.models.ssid.SSIDSet;

/** 选择Marker时的回调监听函数 */
public interface SsidSelectListener
{
    /**
     * 回调热点数据
     */
    void onSsidSelected(SSIDSet ssid);
}
