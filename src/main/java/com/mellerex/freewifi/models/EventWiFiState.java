/*
 * Event object carrying a single Wi-Fi state code, -1 when unset.
 */
package com.mellerex.freewifi.models;

public class EventWiFiState {
	public int opt = -1;
}
