/*
 * Login request body with fixed vendor, API version, category and type, plus the user's IP, MAC,
 * proxy flag and credentials. The field names serve as the serialized JSON keys.
 */
package com.mellerex.freewifi.models.awifi;

import com.mellerex.freewifi.models.BaseObject;

public class AWiFiReq extends BaseObject {
	public String Vendor = "ruckus";
	public String RequestPassword = "<REQUEST_PASSWORD>";
	public String APIVersion = "1.0";
	public String RequestCategory = "UserOnlineControl";
	public String RequestType = "LoginAsync";

	public String UE_IP = "172.18.19.91"; // 用户IP
	public String UE_MAC = "5cf7c38511fb"; // 用户MAC地址
	public String UE_Proxy = "0"; // 代理
	public String UE_Username = ""; // 用户名
	public String UE_Password = ""; // 密码
}
