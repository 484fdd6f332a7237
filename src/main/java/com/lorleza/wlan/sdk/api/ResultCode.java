/*
 * Lists every outcome code in three groups: general outcomes of a call, outcomes of exchanges with
 * the server, and outcomes of joining networks and logging in through portals. DeviceInfo, for
 * one, keeps ConnectPrivateApFailed as its failure code.
 */
package com.lorleza.wlan.sdk.api;

/**
 * Outcome of every SdkManager call and of the server and portal steps under it.
 */
public enum ResultCode {
	Success,
	Failed,
	ParametersMismatch,
	RequireRegister,
	RegisterExpired,
	// server
	TokenMismatch,
	NoLifetime,
	AuthenticationFailed,
	ServerRefused,
	VerificationFailed,
	RedirectFailed,
	SessionExpired,
	UnknownReturnCode,
	GetAccountFailed,
	BlacklistAp,
	CommunicateServerTimeout,
	CommunicateServerNoNetwork,
	CommunicateServerStatusError,
	CommunicateServerError,
	CommunicateNetworkFailed,
	// network and portal
	NetworkNotAvailableCurrently,
	NetworkBad,
	AttachNetworkTimeout,
	ConnectPrivateApFailed,
	ConnectFreeApFailed,
	PrivateApDisabled,
	LoginTooFrequently,
	AlreadyLogin,
	AccountError,
	PortalTimeout,
	PortalLoginFailed,
	OfflineConditionError,
	Break
}
