/*
 * Backs the ad carousel: getCount returns pager.loopCount rather than the number of views, so page
 * positions wrap onto views with position % count, adding count when negative; e.g. 3 views and
 * position 7 show view 1. views must be non-empty before pages are requested, or the modulo throws
 * ArithmeticException.
 */
package com.mellerex.ad;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图PagerAdapter
 * 
 * 
 */
final class AdPagerAdapter extends PagerAdapter {
	final AdvertViewPager pager;
	private int count = 0;

	AdPagerAdapter(AdvertViewPager pager) {
		this.pager = pager;
	}

	public final void addView(AdLayout view) {
		views.add(view);
		count = views.size();
	}

	private List<AdLayout> views = new ArrayList<AdLayout>();

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		final int cnt = this.views.size();
		int mpos = position % cnt;
		if (mpos<0){
			mpos+=cnt;
		}
		container.removeView(this.views.get(mpos));
	}

	@Override
	public final int getCount() {
		return this.pager.loopCount;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		final int cnt = this.views.size();
		int mpos = position % cnt;
		if (mpos<0){
			mpos+=cnt;
		}
		// The same view can serve several positions, so it is detached from its old parent before
		// being added again.
		ViewGroup parent = (ViewGroup) this.views.get(mpos).getParent();
		if (parent != null) {
			parent.removeView(this.views.get(mpos));
		}
		container.addView(this.views.get(mpos));
		return this.views.get(mpos);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
