/*
 * Serializable event payload carrying an operation code, a reason and a Bundle of extras.
 */
package com.mellerex.freewifi.models;

import android.os.Bundle;

import java.io.Serializable;

public class EventModel implements Serializable {
	public int optType = -1;
	public String reason = null;
	public Bundle bundle = new Bundle();
}
