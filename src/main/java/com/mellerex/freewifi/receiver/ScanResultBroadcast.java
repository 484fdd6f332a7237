package com.mellerex.freewifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mellerex.freewifi.config.AppConfig;

public class ScanResultBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mintntnt = new Intent(AppConfig.scanResultAction);
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		mLocalBroadcastManager.sendBroadcast(mintntnt);
	}
}
