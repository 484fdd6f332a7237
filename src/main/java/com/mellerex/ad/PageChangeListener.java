/*
 * When a page is selected, records its position, updates the indicator and restarts the
 * auto-scroll countdown.
 */
package com.mellerex.ad;

import android.support.v4.view.ViewPager;

/**
 * 广告切换页面事件
 * 
 * 
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener {
	final AdvertViewPager pager;

	/**
	 * @param pager
	 */
	PageChangeListener(AdvertViewPager pager) {
		this.pager = pager;
	}

	@Override
	public final void onPageSelected(int position) {
		this.pager.startItem = position;
		// Dropping every pending message gives a swipe the full interval before the next automatic
		// move.
		this.pager.handler.removeCallbacksAndMessages(null);
		this.pager.indicator.setCurrentIndex(this.pager.startItem);
		this.pager.handler.sendEmptyMessageDelayed(
				this.pager.scrollMessage, this.pager.scrollInterval);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
