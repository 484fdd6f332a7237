/*
 * Enumerates two plan types; Java allows the trailing comma.
 */
package com.lorleza.wlan.sdk.api;

public enum PlanType {
	
	TimePlan, FlowPlan, 
	
}
