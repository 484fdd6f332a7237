package com.mellerex.freewifi.activitys.connectwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellerex.freewifi.config.AppConfig;

/**
 * 接收扫描list广播
 */
final class WifiStateReceiver extends BroadcastReceiver {

	final ConnectNewFragment activity;
	
	WifiStateReceiver( ConnectNewFragment activity1 )
	{
		activity = activity1;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		//当手机屏幕亮的时候，更新信号图标
		if (!activity.screenOff){
			// The signal icon refreshes on every broadcast while the screen is on, before the
			// action is checked.
			activity.refreshSignal();
		}
		
		final String action = intent.getAction();
		if (AppConfig.scanResultAction.equals(action)) {
			//更新ssidlist
			if (!activity.screenOff){
				// The scan-result list reload is skipped while the screen is off.
				activity.pendingCount++;
				if (2 < activity.pendingCount)
					return;
				activity.pendingCount = 0;
				activity.reloadList();
				activity.handler.sendEmptyMessage(1006);
			}
		}else if (AppConfig.logoutUserInfoAction.equals(action)){
			// A logout broadcast aborts any login in progress.
			activity.stopLogin();
		}
	}
}
