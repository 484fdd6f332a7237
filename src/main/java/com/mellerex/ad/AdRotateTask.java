/*
 * Timer tick: while the window has focus and the interval is positive, starts a fresh fetch and
 * advances adCounter, wrapping to 0, then posts the display.
 */
package com.mellerex.ad;

import java.util.TimerTask;

final class AdRotateTask extends TimerTask
{
	final AdView adView;

	AdRotateTask(AdView adView)
	{
		this.adView = adView;
	}

	public final void run()
	{
		if ((!adView.windowHasFocus) || (adView.requestIntervalMs <= 0))
		{
			return;
		}

		adView.requestFreshAds();
		if ((adView.adList != null) && (adView.adList.size() > 0))
		{
			adView.adCounter += 1;
			// e.g. with 3 ads a counter of 2 becomes 3 here and wraps to 0.
			if (adView.adCounter >= adView.adList.size()){
				adView.adCounter = 0;
			}
			int visibility = AdView.getBaseVisibility(adView);
			Runnable r = new AdRotateRunnable(this, visibility);
			adView.handler.post(r);
		}
	}
}
