package com.mellerex.ad;

import android.view.View;

/**
 * Posted as a Runnable; INVISIBLE keeps the picture's layout space.
 */
final class HideImageThread extends Thread {

	final AdLayout owner;

	HideImageThread(AdLayout adlayout) {
		super();
		owner = adlayout;
	}

	@Override
	public final void run() {
		if (owner.imageView != null)
			owner.imageView.setVisibility(View.INVISIBLE);
	}
}
