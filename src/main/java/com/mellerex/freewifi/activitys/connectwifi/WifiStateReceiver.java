/*
 * Refreshes the signal icon on each broadcast while the screen is on, reloads the Wi-Fi list on
 * scan results, and stops the login on logout.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellerex.freewifi.config.AppConfig;

/**
 * 接收扫描list广播
 */
final class WifiStateReceiver extends BroadcastReceiver {

	final ConnectNewFragment fragment;
	
	WifiStateReceiver( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		//当手机屏幕亮的时候，更新信号图标
		if (!fragment.screenOff){
			fragment.refreshSignal();
		}
		
		final String action = intent.getAction();
		if (AppConfig.scanResultAction.equals(action)) {
			//更新ssidlist
			if (!fragment.screenOff){
				// A count above 2 returns without reloading; otherwise the count is cleared, the
				// list is reloaded and message 1006 stops the rotating circle.
				fragment.pendingCount++;
				if (2 < fragment.pendingCount)
					return;
				fragment.pendingCount = 0;
				fragment.reloadList();
				fragment.handler.sendEmptyMessage(1006);
			}
		}else if (AppConfig.logoutUserInfoAction.equals(action)){
			fragment.stopLogin();
		}
	}
}
