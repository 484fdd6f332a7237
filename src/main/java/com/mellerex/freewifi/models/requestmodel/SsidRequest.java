/*
 * Nearby-SSID request: latitude and longitude strings, search distance 500 and limit 50.
 */
package com.mellerex.freewifi.models.requestmodel;

public class SsidRequest extends BaseRequest {

	public String latitude = "";
	public String longitude = "";
	public int distance = 500;
	public int limit = 50;

}
