/*
 * Single-method callback interface; onDone takes no arguments and returns nothing.
 */
package com.mellerex.freewifi.views;

public interface ActionCallback {
	void onDone();
}
