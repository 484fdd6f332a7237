/*
 * The defaults describe a probe that has not got through: needLogin true, status 0, an empty page
 * and no redirect.
 */
package com.lorleza.wlan.sdk.portal;

/**
 * What a probe met. needLogin is false only when the probe got through; page is the page the
 * probe ended on and redirectUrl the address it was sent to (the Location header of a redirect).
 */
final class PortalResponse {
	boolean needLogin = true;
	int statusCode = 0;
	String page = "";
	String redirectUrl = null;
}
