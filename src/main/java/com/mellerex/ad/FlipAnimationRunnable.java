/*
 * Flips the next ad view in from 270 to 360 degrees over 100 ms. Pivot is the view's centre, depth
 * -0.4 of its width, e.g. width 480 gives -192. Built once and reused; later runs recompute centre
 * and depth from the current size.
 */
package com.mellerex.ad;

import android.view.animation.DecelerateInterpolator;

final class FlipAnimationRunnable implements Runnable
{
	final AdView adView;

	public  FlipAnimationRunnable(AdView adView)
	{
		this.adView = adView;
	}

	public final void run()
	{
		float centerX = adView.getWidth() / 2.0F;
		float centerY = adView.getHeight() / 2.0F;
		float depthZ = -0.4F * adView.getWidth();

		if(adView.flipAnimAlt == null) {
		  adView.flipAnimAlt = new Rotate3dAnimation(270.0F, 360.0F, centerX, centerY, depthZ, false);
		
		
		adView.flipAnimAlt.setDuration(100L);
	    adView.flipAnimAlt.setFillAfter(true);
	    adView.flipAnimAlt.setInterpolator(new DecelerateInterpolator());
		}  else {
			adView.flipAnimAlt.setCenterAndDepth(centerX, centerY, depthZ);	
		}
		this.adView.nextAdView.startAnimation(this.adView.flipAnimAlt);
	}
}
