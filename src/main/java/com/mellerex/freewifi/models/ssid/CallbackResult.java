/*
 * Collects the outcome of a login attempt: rcd status, the SDK ResultCode, a failure reason, an
 * AuthenticationReply and a LorleZaErrorCode table, with rcd starting at -1 and the rest null.
 */
package com.mellerex.freewifi.models.ssid;

import com.mellerex.freewifi.models.BaseObject;
import com.mellerex.freewifi.models.cert3A.AuthenticationReply;
import com.lorleza.wlan.sdk.api.ResultCode;

/**
 * @Description: 登录时候的回调类
 */
public class CallbackResult extends BaseObject {
	public int rcd = -1;
	public ResultCode errorCode = null;// sharedream错误码
	public String reason = null;// 错误原因，失败才会有
	public AuthenticationReply reply = null;
	public LorleZaErrorCode lorleZaError = null;// 合作商错误码
}
