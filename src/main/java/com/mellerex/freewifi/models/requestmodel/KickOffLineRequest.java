/*
 * Kick-offline request adding an operation code, account and MAC to BaseRequest.
 */
package com.mellerex.freewifi.models.requestmodel;

public class KickOffLineRequest extends BaseRequest {
	public int operType = 0; // 操作
	public String account = ""; // 账号
	public String mac = null; // MAC

}
