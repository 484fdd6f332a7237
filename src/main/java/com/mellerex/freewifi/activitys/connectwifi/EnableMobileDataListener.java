/*
 * Runs when the user confirms a prompt: it calls DeviceUtils.enableMobileData with
 * ConnectNewFragment's activity and ignores the clicked view.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.view.View;

import com.mellerex.freewifi.util.DeviceUtils;
import com.mellerex.freewifi.util.SureListener;

/**
 * Confirm action that turns on mobile data for the fragment's host.
 */
final class EnableMobileDataListener implements
		SureListener {

	
	final ConnectNewFragment fragment;
	
	EnableMobileDataListener( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onSure(View v) {
		DeviceUtils.enableMobileData( fragment.activity );
	}
}
