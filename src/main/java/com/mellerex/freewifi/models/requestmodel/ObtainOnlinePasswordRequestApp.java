/*
 * Request payload built on BaseObject rather than BaseRequest, so it declares its own token;
 * string fields default to empty or "0", and partner defaults to -1.
 */
package com.mellerex.freewifi.models.requestmodel;

import com.mellerex.freewifi.models.BaseObject;

public class ObtainOnlinePasswordRequestApp extends BaseObject{

	public String token = "";
	public int partner = -1; // 合作方
	public String specId = ""; // 运营商编号
	public String account = ""; // 用户账户
	public String accountType = "0"; // 账号类型
	public String thirdpartyId = "";
}
