/*
 * Implemented once per portal protocol and reached only through PortalLoginManager.handlerFor;
 * only a Success from login gets getRedirectUrl's value stored.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.ResultCode;

/**
 * One carrier's or partner's portal protocol, picked by PortalLoginManager for a network.
 */
interface LoginHandler {
	/** After a logout: whether the portal holds the device again (see PortalLoginManager.queryStatus). */
	ResultCode checkLoginStatus(String key);

	/**
	 * PortalLoginManager never passes a null password; a missing one arrives as "".
	 */
	ResultCode login(String user, String password, LoginType type);

	/** Logs out of the portal. */
	ResultCode logout();

	/** What a later logout needs, as a query string; stored per network after a login. */
	String getRedirectUrl();
}
