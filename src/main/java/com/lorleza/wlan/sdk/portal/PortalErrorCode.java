/*
 * A shared set of names so that failures from different portals can be told apart the same way.
 */
package com.lorleza.wlan.sdk.portal;

/**
 * A portal's own answer to a login or logout, as each handler maps the codes of its portal.
 */
enum PortalErrorCode {
	Success,
	Failed,
	AccountError,
	AccoutNotRegistered,
	PasswordError,
	AuthenDiffer,
	AuthenRefuse,
	AuthenTimeout,
	InvalidIp,
	ParamShortage,
	ParamIncorrect,
	TokenError,
	MobileBlacklist,
	VerificationCodeError,
	SystemFailure
}
