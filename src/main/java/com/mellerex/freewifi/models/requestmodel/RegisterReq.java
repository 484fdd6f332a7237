/*
 * Registration request payload whose single account field stays null until a caller sets it.
 */
package com.mellerex.freewifi.models.requestmodel;

/**
 * 注册
 * 
 */
public class RegisterReq extends BaseRequest {

	public String account = null; // 账号
}
