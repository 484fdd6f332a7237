/*
 * Hides the AdLayout's picture when run and does nothing if the layout has no imageView;
 * ShowImageRunnable makes it visible again.
 */
package com.mellerex.ad;

import android.view.View;

/**
 * Posted to the layout; INVISIBLE keeps the picture's layout space.
 */
final class HideImageRunnable implements Runnable {

	final AdLayout owner;

	HideImageRunnable(AdLayout adlayout) {
		super();
		owner = adlayout;
	}

	@Override
	public final void run() {
		if (owner.imageView != null)
			owner.imageView.setVisibility(View.INVISIBLE);
	}
}
