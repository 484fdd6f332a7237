package com.lorleza.wlan.sdk.api;

/**
 * Declares no methods, so implementers need provide nothing.
 */
public interface EventListener {
}
