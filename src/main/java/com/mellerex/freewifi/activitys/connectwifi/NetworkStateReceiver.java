/*
 * Reacts to Wi-Fi broadcasts by updating ConnectNewFragment's views and login state. A supplicant
 * authentication error during a connection attempt tears down that attempt. Wi-Fi being turned off
 * or on toggles the open-Wi-Fi controls. Network-state changes either clear the connected view
 * after a drop or hand a new connection to onWifiChanged.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.mellerex.freewifi.R;

/**
 * 接受网络状态变化广播
 */
final class NetworkStateReceiver extends BroadcastReceiver {
	
	final ConnectNewFragment fragment;
	
	NetworkStateReceiver( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)){
			// A missing extra reads as 0 and is ignored.
			int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
			if (WifiManager.ERROR_AUTHENTICATING == error){
				// Teardown runs only during a connection attempt with a known last set. For APType
				// 1 (a typed password) the password is asked again, saying it was wrong.
				if (fragment.lastSet != null && fragment.connecting){
					fragment.stopLogin();
	        		fragment.stateNewsView.deactivate();
					fragment.setConnectedVisible(false);
					fragment.reloadList();
	        		if (1 == fragment.lastSet.APType)
	        			fragment.showPasswordDialog(fragment.lastSet, true);
				}
			}
		}
		
    	if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
			// A missing state extra defaults to disabled, so it is handled like Wi-Fi being
			// switched off; intermediate states such as enabling match neither branch and change
			// nothing.
			int currentState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
			if (currentState == WifiManager.WIFI_STATE_DISABLED){
				fragment.openWifiLayout.setVisibility(View.VISIBLE);
				fragment.openWifiImage.setBackgroundResource(R.drawable.close_wifi);
				fragment.openWifiImage.setTag(false);
    			fragment.stateNewsView.deactivate();
				fragment.stopLogin();
				fragment.setConnectedVisible(false);
			}else if (currentState == WifiManager.WIFI_STATE_ENABLED){
				fragment.openWifiLayout.setVisibility(View.GONE);
				fragment.openWifiImage.setBackgroundResource(R.drawable.open_wifi);
				fragment.openWifiImage.setTag(true);
				// On enable the circle stops rotating, the description text is reset, and
				// showOpenDataDialogIfOffline is called.
				fragment.mainCircleView.setRotating(false);
				fragment.showOpenDataDialogIfOffline();
				fragment.descText.setText(R.string.str_des_open_wifi);
				return;
			}
    	}
		
    	if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
			//Get some parameters.
			NetworkInfo info 
    			= intent.getParcelableExtra(
					WifiManager.EXTRA_NETWORK_INFO);
    		if (info.getState().equals(NetworkInfo.State.DISCONNECTED)){
    			// A drop is handled only when a current set is known and no connection attempt is
    			// running, so a disconnect reported during an attempt leaves the views untouched.
    			if (fragment.currentSet != null && !fragment.connecting){
					if (!fragment.connecting){
						fragment.stateNewsView.deactivate();
						fragment.setConnectedVisible(false);
						fragment.refreshSignal();
					}
					// A running busy task is stopped only on such a handled drop, not on every
					// disconnect.
					if (fragment.busy){
						fragment.stopBusyTask();
					}
    			}
    		}else if (info.getState().equals(NetworkInfo.State.CONNECTED)){
				fragment.onWifiChanged();
    		}
		}
	}
}
