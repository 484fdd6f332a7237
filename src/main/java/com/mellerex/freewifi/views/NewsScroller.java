/*
 * Scroller whose two startScroll overloads ignore the duration a caller passes and always use the
 * duration field instead. The field is 1500 ms by default and setDuration changes it, so every
 * scroll started on this scroller lasts that long.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class NewsScroller extends Scroller {
	final NewsViewPager pager;
	
	private int duration = 1500; // 滑动时长

	public NewsScroller(NewsViewPager pager, Context context, Interpolator interpolator) {
		super(context, interpolator);
		this.pager = pager;
	}

	/**
	 * 设置滑动时长
	 * @param duration
	 */
	public final void setDuration(int duration) {
		this.duration = duration;
	}

	// 设置滑动速度
	@Override
	public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration parameter is dropped; the stored this.duration is passed to Scroller
		// instead.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	// 设置滑动速度
	@Override
	public final void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

}
