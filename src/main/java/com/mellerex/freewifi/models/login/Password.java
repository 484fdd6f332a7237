/*
 * Model carrying one password string, empty rather than null by default.
 */
package com.mellerex.freewifi.models.login;

import com.mellerex.freewifi.models.BaseObject;

/**
 * 密码
 */
public class Password extends BaseObject {

	public String password = "";

}
