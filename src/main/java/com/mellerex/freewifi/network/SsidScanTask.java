/*
 * The two-second wait happens only when WifiHelper.startScan returns true; otherwise onFinish
 * comes at once. The callback runs in onPostExecute on the main thread and must be set before the
 * task ends.
 */
package com.mellerex.freewifi.network;

import android.os.AsyncTask;

import com.mellerex.freewifi.wifimgr.WifiHelper;

/**
 * 发起一次 WiFi 扫描，等待扫描完成的时间后回调 onFinish，调用方再读取扫描结果
 */
public final class SsidScanTask extends AsyncTask<Void, Void, Void> {

	public interface Callback {
		void onFinish();
	}

	private static final long scanWaitMs = 2000;
	private Callback callback = null;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (WifiHelper.startScan()) {
			try {
				Thread.sleep(scanWaitMs);
			} catch (InterruptedException e) {
				// 取消时直接结束
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (callback != null) {
			callback.onFinish();
		}
	}
}
