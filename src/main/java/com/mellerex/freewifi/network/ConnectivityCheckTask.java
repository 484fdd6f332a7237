/*
 * Probes internet access on a background thread and reports the result to an optional callback on
 * the main thread.
 */
package com.mellerex.freewifi.network;

import android.os.AsyncTask;

import com.mellerex.freewifi.models.ssid.CallbackResult;

public final class ConnectivityCheckTask extends AsyncTask {
	private String url;
	private int timeoutMs;
	private ConnectivityCallback callback;

	public ConnectivityCheckTask() {
		this.url = "http://www.baidu.com";
		this.timeoutMs = 2000;
		this.callback = null;
	}

	/**
	 * Makes at most two probes: each failure sleeps timeoutMs, then decrements maxCount from 2.
	 * Probes use a 4000 ms connect timeout and a 2000 ms read timeout, and rcd keeps the last
	 * probe's code.
	 */
	protected final CallbackResult runCheck() {
		int maxCount = 2;
		CallbackResult callbackResult = new CallbackResult();
		
		int rcd = 1;
		while(true)
		{
			rcd = HttpUtil.checkNetworkAccess(this.url, this.timeoutMs*2, this.timeoutMs);
			if(1 == rcd)
				break;
			else
			{
				try 
				{
					Thread.sleep(this.timeoutMs);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				
				if(--maxCount <= 0)
					break;
			}
		}
		
		callbackResult.rcd = rcd;
		return callbackResult;
	}
	
	public void setCallback(ConnectivityCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.runCheck();
	}

	/**
	 * Runs on the main thread; with no callback set, the result is dropped.
	 */
	protected void onPostExecute(Object result) {
		CallbackResult callbackResult = (CallbackResult) result;
		if (null != this.callback) {
			this.callback.onCheckFinished(callbackResult);
		}
	}
}
