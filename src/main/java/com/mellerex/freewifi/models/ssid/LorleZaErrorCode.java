/*
 * Maps the partner SDK's ResultCode values to the messages shown to the user, built in the
 * constructor; several codes share one message.
 */
package com.mellerex.freewifi.models.ssid;

import com.lorleza.wlan.sdk.api.ResultCode;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 合作商错误码
 */
public class LorleZaErrorCode {
	public Map<Object, String> errorCode = new HashMap<Object, String>();

	public LorleZaErrorCode() {
		errorCode.put(ResultCode.AlreadyLogin, "您已在其他地方连接此WiFi");
		errorCode.put(ResultCode.NetworkBad, "当前WiFi无法连接，请更换热点");
		errorCode.put(ResultCode.BlacklistAp, "当前WiFi无法连接，请更换热点");
		errorCode.put(ResultCode.RegisterExpired, "WiFi认证需要一点数据流量，请检查网络后重试");
		errorCode.put(ResultCode.CommunicateServerNoNetwork, "WiFi认证需要一点数据流量，请检查网络后重试");
		// AuthenticationFailed maps to an empty string, so a lookup returns an empty message here
		// rather than the null given for unmapped codes.
		errorCode.put(ResultCode.AuthenticationFailed, "");
		errorCode.put(ResultCode.NoLifetime, "抱歉，您的可用时长已经用完");
		errorCode.put(ResultCode.AttachNetworkTimeout, "WiFi连接失败，请重试");
		errorCode.put(ResultCode.ConnectPrivateApFailed, "WiFi连接失败，请重试");
		errorCode.put(ResultCode.ConnectFreeApFailed, "WiFi连接失败，请重试");
	}
}
