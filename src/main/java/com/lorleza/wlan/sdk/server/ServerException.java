/*
 * A checked exception that carries only a message, with no cause.
 */
package com.lorleza.wlan.sdk.server;

/**
 * The server answered with a status other than 200.
 */
class ServerException extends Exception {
	ServerException(String message) {
		super(message);
	}
}
