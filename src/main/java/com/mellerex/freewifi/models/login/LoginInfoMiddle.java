/*
 * Wrapper holding a LoginInfo under the field name user.
 */
package com.mellerex.freewifi.models.login;

public class LoginInfoMiddle {
	public LoginInfo user = null;
}
