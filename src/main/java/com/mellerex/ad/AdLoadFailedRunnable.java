/*
 * Runs on the UI thread after an empty fetch result: hides the view, reports loadFinish(false, 0)
 * and removes all children under lockHolder.
 */
package com.mellerex.ad;

import android.view.View;

final class AdLoadFailedRunnable implements Runnable
{
	final AdFetchThread owner;

	AdLoadFailedRunnable(AdFetchThread aFetchThread)
	{
		owner = aFetchThread;
	}

	public final void run()
	{
		
		owner.adView.setVisibility(View.INVISIBLE);
		if(owner.adView.adLoadedListener != null)
			owner.adView.adLoadedListener.loadFinish(false, 0);
		synchronized (owner.adView.lockHolder)
		{
			owner.adView.removeAllViews();
		}
	}
}
