/*
 * Kinds of queued report, each matched to a file-name prefix when the logs are uploaded.
 */
package com.lorleza.wlan.sdk.report;

public enum ResultType {
	LoginResult, LogoutResult, GenericResult, ApErrorResult, 
}
