package com.mellerex.freewifi.activitys.connectwifi;

import android.view.View;

import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.util.SureListener;

/**
 * Confirm action for the hint. It continues to login with the set captured when the hint was made.
 */
final class SwitchWifiListener implements
		SureListener {
	
	final ConnectNewFragment activity;
	private final SSIDSet set;
	
	SwitchWifiListener( ConnectNewFragment activity1, SSIDSet set_1 )
	{
		activity = activity1;
		this.set = set_1;
	}

	@Override
	public void onSure(View v) {
		activity.connectToSet(set, false);
	}
}
