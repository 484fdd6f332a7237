/*
 * Turns a tap on an ad layout into the ad's action, but only once both the ad data and its AdView
 * are set.
 */
package com.mellerex.ad;

import android.view.View;

final class AdClickListener implements android.view.View.OnClickListener {

	final AdLayout owner;

	AdClickListener(AdLayout adlayout) {
		super();
		owner = adlayout;
	}

    @Override
    public final void onClick(View view) {
        if( owner.adData != null && owner.adView != null )
        {
        	owner.adData.performAction( owner.adView.requestKey );
        }
    }
}
