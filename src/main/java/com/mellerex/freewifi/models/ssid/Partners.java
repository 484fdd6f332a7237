/*
 * One partner entry: its SSIDs string, identifier, and the account and password for it.
 */
package com.mellerex.freewifi.models.ssid;

import com.mellerex.freewifi.models.BaseObject;

/**
 * @Description: 合作商Model
 */
public class Partners extends BaseObject {
	public String ssids = null;
	public int partner = 0;// 标识
	public String account = null;
	public String password = null;
}
