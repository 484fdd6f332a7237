/*
 * Password-change request payload; both password strings stay null until a caller assigns them.
 */
package com.mellerex.freewifi.models.requestmodel;

public class ModifyPWDReq extends BaseRequest {

	public String oldPwd = null; // 旧密码
	public String newPwd = null; //新密码
	
}
