/*
 * PortalLoginManager.login branches only on TokenType; the other two both read the stored account
 * file.
 */
package com.lorleza.wlan.sdk.portal;

/**
 * NormalType logs in with the account the server handed out for the network, GuideType with the
 * one stored before, and TokenType with the caller's user id and token.
 */
public enum LoginType {
	NormalType, GuideType, TokenType
}
