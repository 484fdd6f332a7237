/*
 * Resets and reveals the AdLayout's picture, then clears owner.isBusy. The flag is cleared even
 * when the layout has no imageView, so the layout never stays marked busy after this runs.
 */
package com.mellerex.ad;

import android.graphics.Matrix;
import android.view.View;

/**
 * Posted to the layout and run on the UI thread.
 */
final class ShowImageRunnable implements Runnable {

	final AdLayout owner;

	ShowImageRunnable(AdLayout adlayout) {
		super();
		owner = adlayout;
	}

	@Override
	public final void run() {
		if (owner.imageView != null) {
			// An identity matrix resets any transform on the picture.
			owner.imageView.setImageMatrix(new Matrix());
			owner.imageView.setVisibility(View.VISIBLE);
		}
		owner.isBusy = false;
	}
}
