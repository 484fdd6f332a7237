/*
 * Holds the ObtainOnlineModelResp list used for SSID, account and password identification.
 */
package com.mellerex.freewifi.models.responsemodels;

import java.util.List;

/**
 * @Description: 获取识别ssid，account， pwd
 */
public class ObtainOnlineModelRespApp extends BaseResultApp {
    public List<ObtainOnlineModelResp> data = null;

}
