/*
 * Runs when the user confirms switching networks and connects ConnectNewFragment to the SSIDSet
 * given in the constructor. Later changes to the fragment's fields do not change which set it
 * connects to.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.view.View;

import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.util.SureListener;

/**
 * Confirm action for the hint. It continues to login with the set captured when the hint was made.
 */
final class SwitchWifiListener implements
		SureListener {
	
	final ConnectNewFragment fragment;
	private final SSIDSet set;
	
	SwitchWifiListener( ConnectNewFragment fragment, SSIDSet set )
	{
		this.fragment = fragment;
		this.set = set;
	}

	@Override
	public void onSure(View v) {
		fragment.connectToSet(set, false);
	}
}
