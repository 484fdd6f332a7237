/*
 * Enumerates four offline reasons, declared in the order shown.
 */
package com.lorleza.wlan.sdk.api;

public enum OfflineReason {

	//离线事件：正常下线
	OfflineNormal, 
	//离线事件：网络限制
	OfflineNetworkBlock, 
	//离线事件：达到限制
	OfflineLimitationReached, 
	OfflineCarrierPeriod
	
}
