/*
 * Declares an empty final class with no members or behavior.
 */
package com.lorleza.wlan.sdk.api;

public final class ApiHelper {
}
