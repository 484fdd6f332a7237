/*
 * Advances NewsViewPager by one page each time its switch message arrives, then schedules the next
 * one.
 */
package com.mellerex.freewifi.views;

import android.os.Handler;
import android.os.Message;

final class SwitchHandler extends Handler {
	final NewsViewPager pager;

	SwitchHandler(NewsViewPager newsViewPager) {
		super();
		this.pager = newsViewPager;
	}

	@Override
	public final void handleMessage(Message msg) {
		pager.currentPage++;
		int state = pager.currentPage;
		// At or past the adapter's count the move is made without animation, e.g. page 3 of 3;
		// otherwise it scrolls smoothly.
		if (pager.currentPage >= pager.adapter.getCount()) {
			pager.viewPager.setCurrentItem(state, false);
		} else {
			pager.viewPager
					.setCurrentItem(state, true);
		}
		pager.currentPage = state;
		pager.indicator.setCurrentIndex(pager.currentPage);
		// Removing first leaves only one pending switch from this path.
		pager.handler.removeMessages(pager.switchMessage);
		pager.handler.sendEmptyMessageDelayed(pager.switchMessage,
				pager.switchInterval);
	}
}
