/*
 * Background fetch: shows cached ads when the list is empty, requests fresh ones under lockHolder,
 * then on a non-empty result uploads stats, wires and reports each ad, replaces adList and posts
 * AdLoadedRunnable; an empty result clears adList and posts AdLoadFailedRunnable.
 */
package com.mellerex.ad;

import android.util.Log;

final class AdFetchThread extends Thread
{
	final AdView adView;

	AdFetchThread(AdView adView)
	{
		this.adView = adView;
	}

	public final void run()
	{
		try
		{
			// Stored ads fill an empty list so something can show before the network replies.
			if ((adView.adList == null) || (adView.adList.size() <= 0))
				AdView.loadStoredAds(adView);

			synchronized (adView.lockHolder)
			{
				adView.adResults = AdView.requestAds(adView);
			}

			if ((adView.adResults != null) && (adView.adResults.size() > 0))
			{
				StatDatabase.getInstance(adView.context);
				// The stats recorded since the last fetch go up with each successful one.
				adView.uploadData(adView.context);

				for (int i = 0; i < adView.adResults.size(); i++)
				{
					adView.adResults.get(i).targetClass = adView.jumpActivity;
					adView.adResults.get(i).clickListener = adView.onClickAd;
					adView.adResults.get(i).reportImpression(adView.requestKey);
				}

				adView.adList.clear();
				adView.adList.addAll(adView.adResults);

				Runnable mCallbackRenewAd = new AdLoadedRunnable(this);
				adView.handler.post(mCallbackRenewAd);
			}
			else if ((adView.adResults != null) && (adView.adResults.size() == 0))
			{
				adView.adList.clear();

				Runnable mCallbackRenewAd = new AdLoadFailedRunnable(this);
				adView.handler.post(mCallbackRenewAd);
			}

			// The requesting flag is cleared on both success and exception paths so later fetches
			// can start.
			AdView.clearRequesting(adView);
		}
		catch (Exception e)
		{
			Log.e("AdMellerex SDK", "Unhandled exception requesting a fresh ad.", e);

			AdView.clearRequesting(adView);
			return;
		}
	}
}
