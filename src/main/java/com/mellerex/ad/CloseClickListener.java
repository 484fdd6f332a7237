/*
 * Close button: hides the ad view, stops its refresh timer and redraws.
 */
package com.mellerex.ad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
	final AdView adView;

	CloseClickListener(AdView adView)
	{
		this.adView = adView;
	}

	public final void onClick(View v)
	{
		adView.setVisibility(View.GONE);
		AdView.stopRefreshTimer(adView);
		adView.invalidate();
	}
}
