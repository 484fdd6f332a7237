package com.mellerex.ad;

import android.graphics.Matrix;
import android.view.View;

/**
 * Posted as a Runnable and run on the UI thread, never started as a thread.
 */
final class ShowImageThread extends Thread {

	final AdLayout owner;

	ShowImageThread(AdLayout adlayout) {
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
