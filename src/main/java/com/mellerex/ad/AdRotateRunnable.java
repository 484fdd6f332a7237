/*
 * Posted by AdRotateTask to show the ad at adCounter; skipped in viewPagerMode 1, where the pager
 * rotates by itself.
 */
package com.mellerex.ad;

final class AdRotateRunnable implements Runnable
{
	final AdRotateTask owner;

	private final int visibility;

	AdRotateRunnable(AdRotateTask aRotateTask, int visibility)
	{
		owner = aRotateTask;
		this.visibility = visibility;
	}

	public final void run()
	{
		if ((1 != owner.adView.viewPagerMode))
		{
			AdView.displayAd(owner.adView, owner.adView.adCounter);
			AdView.playTransition(owner.adView, visibility, false);
		}
	}
}
