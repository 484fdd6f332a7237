package com.lorleza.wlan.sdk.api;

/**
 * ordinal() follows this order, from Initialize through Authenticating.
 */
public enum ConnectState {

	//初始化
	Initialize,
	//可接入运营商
	AvailableCarrier,
	//可接入商户
	AvailableCommerce,
	//全部可接入
	AvailableAll,
	//不可接入
	NotAvailable,
	//离线
	Offline,
	//开始连接
	StartConnecting,
	//连接中
	Attaching,
	//认证中
	Authenticating
	
}
