/*
 * Feeds a ViewPager from the GuideActivity's prebuilt pageViews list, one view per position.
 * instantiateItem adds that view to the container and returns the view itself as the page key,
 * which is why isViewFromObject compares by identity.
 */
package com.mellerex.freewifi.activitys;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class GuidePagerAdapter extends PagerAdapter {

	final GuideActivity activity;

	GuidePagerAdapter(GuideActivity _activity) {
		super();
		activity = _activity;
	}

	@Override
	public int getCount() {
		return activity.pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Looks the view up by position, so pageViews must not change while pages are attached.
		container.removeView(activity.pageViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		container.addView(activity.pageViews.get(position));

		return activity.pageViews.get(position);
	}

}
