package com.mellerex.ad;

final class AdRotateRunnable implements Runnable
{
	final AdRotateTask owner;

	private final int position;

	AdRotateRunnable(AdRotateTask aRotateTask, int position)
	{
		owner = aRotateTask;
		this.position = position;
	}

	public final void run()
	{
		if ((1 != owner.adView.viewPagerMode))
		{
			AdView.displayAd(owner.adView, owner.adView.adCounter);
			AdView.playTransition(owner.adView, position, false);
		}
	}
}
