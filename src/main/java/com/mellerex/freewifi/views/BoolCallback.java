/*
 * Callback with one method, onResult, taking a boolean named opened.
 */
package com.mellerex.freewifi.views;

public interface BoolCallback {
	public void onResult(boolean opened);
}
