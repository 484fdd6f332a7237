/*
 * Runs on the UI thread after a successful fetch, reporting loadFinish(true, number of ads) before
 * showing the ad at adCounter with its transition.
 */
package com.mellerex.ad;

import android.view.View;

final class AdLoadedRunnable implements Runnable
{
	final AdFetchThread owner;

	AdLoadedRunnable(AdFetchThread aFetchThread)
	{
		owner = aFetchThread;
	}

	public final void run()
	{
		owner.adView.setVisibility(View.VISIBLE);
		if(owner.adView.adLoadedListener != null)
			owner.adView.adLoadedListener.loadFinish(true, owner.adView.adList.size());
		boolean firstAd = owner.adView.previousAdView == null;

		int visibility = AdView.getBaseVisibility(owner.adView);

		AdView.displayAd(owner.adView, owner.adView.adCounter);
		AdView.playTransition(owner.adView, visibility, firstAd);
	}
}
