/*
 * Request adding a single id string to the BaseRequest fields.
 */
package com.mellerex.freewifi.models.requestmodel;

public class BaseRequestID extends BaseRequest{
	public String id = null;
}
