/*
 * Callback with one method, reload, which ViewLoading calls when a retry click happens.
 */
package com.mellerex.freewifi.views;

public interface ReloadListener {
	void reload();
}
