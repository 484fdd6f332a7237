/*
 * Posted to the UI thread to show the ad at adCounter: shows the view, reports loadFinish(false,
 * 0), displays the ad and plays its transition.
 */
package com.mellerex.ad;

import android.view.View;

final class AdDisplayRunnable implements Runnable
{
	final AdView adView;

	AdDisplayRunnable(AdView adView)
	{
		this.adView = adView;
	}

	public final void run()
	{
		adView.setVisibility(View.VISIBLE);
		if(adView.adLoadedListener != null)
			adView.adLoadedListener.loadFinish(false, 0);
		// Treated as the first ad when no earlier view exists.
		boolean firstAd = adView.previousAdView == null;

		int visibility = AdView.getBaseVisibility(adView);
		AdView.displayAd(adView, adView.adCounter);
		AdView.playTransition(adView, visibility, firstAd);
	}
}
