/*
 * Offline request that sends partner and the client and WLAN user IPs alongside the BaseRequest
 * fields.
 */
package com.mellerex.freewifi.models.authentication;

import com.mellerex.freewifi.models.requestmodel.BaseRequest;

/**
 * 离线请求
 */
 public class OffLineReq extends BaseRequest {

	public String partner = null;

	public String clientIp = null;

	public String wlanUserIp = null;
}
