/*
 * Login request adding account, password and account type to BaseRequest.
 */
package com.mellerex.freewifi.models.requestmodel;

 public class LoginRequestApp extends BaseRequest {
	public String account = null; // 账号
	public String password = null; // 密码
	public int accountType = 0;// 账号类型
}
