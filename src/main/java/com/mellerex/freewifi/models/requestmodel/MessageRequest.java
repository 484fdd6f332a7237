/*
 * Request payload carrying a single numeric identifier, which is zero until a caller sets it.
 */
package com.mellerex.freewifi.models.requestmodel;

public class MessageRequest extends BaseRequest {

	public long ssid = 0; // HotSpotID
}
