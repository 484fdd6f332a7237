/*
 * Each scroll message advances startItem by one, moves the pager and indicator there, then
 * schedules the next message after scrollInterval, forming a self-repeating rotation.
 */
package com.mellerex.ad;

import android.os.Handler;
import android.os.Message;

/**
 * 轮播处理handler
 * 
 * 
 */
final class RotateHandler extends Handler {
	RotateHandler(AdvertViewPager pager) {
		super();
		this.pager = pager;
	}

	final AdvertViewPager pager;

	@Override
	public final void handleMessage(Message msg) {
		this.pager.startItem++;
		final int item = this.pager.startItem;

		// At or beyond getCount the move happens without animation; below it the page slides.
		if (this.pager.startItem >= this.pager.adapter.getCount()) {
			this.pager.viewPager.setCurrentItem(item, false);
		} else {
			this.pager.viewPager.setCurrentItem(item, true);
		}
		this.pager.startItem = item;
		this.pager.indicator.setCurrentIndex(this.pager.startItem);
		// Removing pending scroll messages first keeps a single chain of messages alive.
		this.pager.handler.removeMessages(this.pager.scrollMessage);
		this.pager.handler.sendEmptyMessageDelayed(this.pager.scrollMessage,
				this.pager.scrollInterval);
	}
}
