package com.lorleza.wlan.sdk.connection;

import android.os.Handler;
import android.os.Looper;

final class HandlerInitTask
	implements Runnable
{
	@Override
	public final void run()
	{
		// Must run before new Handler(), which needs this thread's looper.
		Looper.prepare();
		try
		{
			SdkManager.uiHandler = new Handler();
			synchronized (SdkManager.uiHandlerThread)
			{
				// Wakes threads waiting on uiHandlerThread once uiHandler is set.
				SdkManager.uiHandlerThread.notifyAll();
			}
		}
		catch (Throwable ignored)
		{
		}
		// Blocks for the rest of the thread's life, processing posted work.
		Looper.loop();
	}
}
