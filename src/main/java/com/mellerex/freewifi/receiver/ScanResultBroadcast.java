/*
 * Relays any broadcast it receives as a local broadcast with AppConfig.scanResultAction, so
 * in-process receivers only need to listen for that one action; the extras on the incoming intent
 * are not copied.
 */
package com.mellerex.freewifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mellerex.freewifi.config.AppConfig;

public class ScanResultBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent localIntent = new Intent(AppConfig.scanResultAction);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.sendBroadcast(localIntent);
	}
}
