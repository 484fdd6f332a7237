/*
 * getPortalType maps an entry's "Type" text here, falling back to NoPortal on any miss.
 */
package com.lorleza.wlan.sdk.portal;

/**
 * How a network lets a device through: a portal that wants an account from the server, one that
 * takes the caller's token, or none at all.
 */
public enum PortalType {
	AccountPortal, TokenPortal, NoPortal
}
