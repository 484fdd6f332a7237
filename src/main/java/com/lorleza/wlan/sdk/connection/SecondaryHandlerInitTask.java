/*
 * Prepares a Looper on the current thread and binds SdkManager.handler to it, wakes threads
 * waiting on SdkManager.monitorThread, then runs the loop that executes posted tasks.
 */
package com.lorleza.wlan.sdk.connection;

import android.os.Handler;
import android.os.Looper;

final class SecondaryHandlerInitTask
	implements Runnable
{
	@Override
	public final void run()
	{
		Looper.prepare();
		try
		{
			SdkManager.handler = new Handler();
			synchronized (SdkManager.monitorThread)
			{
				SdkManager.monitorThread.notifyAll();
			}
		}
		catch (Throwable ignored)
		{
		}
		Looper.loop();
	}
}
