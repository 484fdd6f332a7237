/*
 * Logged-in user record: id, account, password, official, platform, status and type flags,
 * creation date, remark, session token and account type.
 */
package com.mellerex.freewifi.models.login;

import com.mellerex.freewifi.models.BaseObject;

public class LoginInfo extends BaseObject {
	public String id = null;
	public String account = "";
	public String password = null;
	public int isOfficial = 0; // 是否官方帐号
	public int platform = 0;// 平台
	public int status = 0;// 账号状态
	public int type = 0;// 账号类型
	public LoginCalendar createDate = null;
	public String remark = null;
	public String token = "";
	public int accountType = 0;// 账号类型
}
