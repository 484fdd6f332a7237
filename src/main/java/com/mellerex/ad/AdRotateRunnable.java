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
			AdView.showAdAt(owner.adView, owner.adView.adCounter);
			AdView.flipTo(owner.adView, position, false);
		}
	}
}
