/*
 * Enum with exactly two values, ANIMATING and READY.
 */
package com.mellerex.freewifi.views;

enum DrawerState {
	ANIMATING, READY;
}
