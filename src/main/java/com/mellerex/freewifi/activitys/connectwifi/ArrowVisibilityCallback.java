/*
 * Shows or hides ConnectNewFragment's arrowImage according to a boolean result. GONE also removes
 * the arrow's layout space, unlike INVISIBLE.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.view.View;

import com.mellerex.freewifi.views.BoolCallback;

/**
 * The arrow is shown when the flag is false and hidden when it is true.
 */
final class ArrowVisibilityCallback implements BoolCallback {
	
	final ConnectNewFragment fragment;
	
	ArrowVisibilityCallback( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onResult(boolean tag) {
		if (tag)
			fragment.arrowImage.setVisibility(View.GONE);
		else
			fragment.arrowImage.setVisibility(View.VISIBLE);
		
	}

}
