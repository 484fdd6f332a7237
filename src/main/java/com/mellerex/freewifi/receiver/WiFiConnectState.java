/*
 * Turns three system Wi-Fi broadcasts into app-local broadcasts. Signal-strength changes go out
 * under the scan-result action. Network-state and Wi-Fi on/off changes are re-sent under their own
 * system action names, but without the original extras. Network-state changes also show toasts,
 * and on/off changes print to standard output. Any other action is ignored.
 */
package com.mellerex.freewifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.mellerex.freewifi.config.AppConfig;

public class WiFiConnectState extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {// 信号强度改变
			Intent localIntent = new Intent(AppConfig.scanResultAction);
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			localBroadcastManager.sendBroadcast(localIntent);
		} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			Toast.makeText(context, "网络状态改变", Toast.LENGTH_LONG).show();
			// Only the state is read here; local receivers get a fresh intent without this
			// NetworkInfo, so they must query the connection themselves.
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
				Toast.makeText(context, "网络连接断开", Toast.LENGTH_LONG).show();
			} else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				Toast.makeText(context, "连接到网络" + wifiInfo.getSSID(), Toast.LENGTH_LONG).show();
			}
			Intent localIntent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			localBroadcastManager.sendBroadcast(localIntent);
		} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {// wifi开关状态
			// Defaults to WIFI_STATE_DISABLED, so an intent without the extra is logged as Wi-Fi
			// turned off.
			int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
			if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
				System.out.println("系统关闭wifi");
			} else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
				System.out.println("系统开启wifi");
			}
			// Intermediate states such as enabling or disabling print nothing but are still
			// forwarded.
			Intent localIntent = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			localBroadcastManager.sendBroadcast(localIntent);
		}
	}
}
