/*
 * Handles page selection in NewsViewPager by recording the page, moving the indicator and
 * restarting the auto-switch delay, so a new page stays shown for a full interval.
 */
package com.mellerex.freewifi.views;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
	final NewsViewPager pager;

	PageChangeListener(NewsViewPager newsViewPager) {
		this.pager = newsViewPager;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public final void onPageSelected(int position) {
		pager.currentPage = position;
		// Positions beyond the item count wrap through the indicator's modulo, e.g. page 4 with 2
		// items lights dot 0.
		pager.indicator.setCurrentIndex(pager.currentPage);
		pager.handler.removeCallbacksAndMessages(null);
		pager.handler.sendEmptyMessageDelayed(pager.switchMessage,
				pager.switchInterval);
	}
}
