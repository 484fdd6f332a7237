package com.mellerex.freewifi.activitys.connectwifi;

import android.view.View;

import com.mellerex.freewifi.views.BoolCallback;

/**
 * The arrow is shown when the flag is false and hidden when it is true.
 */
final class ArrowVisibilityCallback implements BoolCallback {
	
	final ConnectNewFragment activity;
	
	ArrowVisibilityCallback( ConnectNewFragment activity1 )
	{
		activity = activity1;
	}

	@Override
	public void onResult(boolean tag) {
		if (tag)
			activity.arrowImage.setVisibility(View.GONE);
		else
			activity.arrowImage.setVisibility(View.VISIBLE);
		
	}

}
