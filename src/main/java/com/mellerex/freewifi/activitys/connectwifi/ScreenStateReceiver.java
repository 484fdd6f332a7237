/*
 * Keeps ConnectNewFragment.screenOff in step with screen-off and screen-on broadcasts;
 * WifiStateReceiver reads this flag to skip signal and list refreshes while the screen is dark.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {
    final ConnectNewFragment fragment;

    ScreenStateReceiver( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
        	fragment.screenOff = true;
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
        	fragment.screenOff = false;
        }
    }
}
