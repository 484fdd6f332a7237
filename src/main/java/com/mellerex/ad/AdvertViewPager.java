/*
 * Shows a rotating banner of ads: a ViewPager fills the layout, and an indicator strip is pinned
 * to the bottom. setAds builds AdLayout pages, doubling them when there is more than one ad, then
 * jumps to the start item. It then posts scrollMessage to the RotateHandler after scrollInterval.
 * Touches cancel pending messages and repost on release, and detaching clears them. The pager's
 * private scroller is swapped by reflection to fix the page-change duration.
 */
package com.mellerex.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AdvertViewPager extends RelativeLayout {
	private final String tag = "AdvertViewPager";
	private Context context = null;
	ViewPager viewPager = null;
	private LinearLayout indicatorContainer = null;
	IndicatorView indicator = null;
	/**
	 * Pixel height given to the indicator container in initView; changing it later has no effect.
	 */
	private int indicatorHeight = 50;
	private List ads = new ArrayList();
	AdPagerAdapter adapter = null;
	/**
	 * Stays -1 until setAds runs; then it is 3000 for several ads and 0 for one.
	 */
	int startItem = -1;
	/**
	 * scrollMessage is the message code posted to handler, and scrollInterval is its delay in
	 * milliseconds.
	 */
	int scrollMessage = 1000;
	int scrollInterval = 5000;
	private int scrollDuration = 500;
	private int realCount = 1;
	/**
	 * Starts as the largest int and drops to 1 only when setAds receives a single ad.
	 */
	int loopCount = Integer.MAX_VALUE;
	private OnPageChangeListener pageChangeListener = new PageChangeListener(this);
	Handler handler = new RotateHandler(this);

	public AdvertViewPager(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public AdvertViewPager(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		initView();
	}

	public AdvertViewPager(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		this.viewPager = new ViewPager(this.context);
		this.indicator = new IndicatorView(this.context);
		this.indicator.setBackgroundColor(Color.TRANSPARENT);
		this.indicatorContainer = new LinearLayout(this.context);
		this.indicatorContainer.setGravity(Gravity.CENTER);
		this.indicatorContainer.setBackgroundResource(android.R.color.transparent);
		this.indicatorContainer.addView(this.indicator);
		RelativeLayout.LayoutParams viewPagerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(this.viewPager, viewPagerLp);
		RelativeLayout.LayoutParams indLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.indicatorHeight);
		indLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(this.indicatorContainer, indLp);
		this.adapter = new AdPagerAdapter(this);
		this.viewPager.setAdapter(this.adapter);
		this.viewPager.addOnPageChangeListener(this.pageChangeListener);
		// 通过反射替换 ViewPager 的 Scroller，以控制翻页时长
		try {
			// If the mScroller field is absent or inaccessible, the exception is swallowed and the
			// pager keeps its default scroller and page-change duration.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			SlowScroller scroller = new SlowScroller(this, this.viewPager.getContext(), new AccelerateInterpolator());
			mScroller.set(this.viewPager, scroller);
			scroller.setDuration(this.scrollDuration);
		} catch (Exception e) {
		}
	}

	/**
	 * Only affects messages posted afterwards; a message that is already pending keeps its old
	 * delay.
	 */
	public final void setScrollInterval(int interval) {
		this.scrollInterval = interval;
	}

	public final void setIndicatorDrawables(Drawable focusDrawable, Drawable normalDrawable) {
		if (focusDrawable == null || normalDrawable == null)
			return;
		if (this.indicator == null)
			return;
		this.indicator.setDrawables(focusDrawable, normalDrawable);
	}

	/**
	 * With 3 ads the adapter receives 6 layouts in order A B C A B C, and the pager starts at item
	 * 3000. An empty list only clears the stored ads and pending messages; no pages are added and
	 * rotation is not started.
	 */
	public final void setAds(List ads, AdView parent) {
		this.handler.removeCallbacksAndMessages(null);
		this.ads.clear();
		this.ads.addAll(ads);
		int realCount = this.ads.size();
		if (realCount > 0) {
			this.realCount = realCount;
			this.indicator.setCount(this.realCount);
			if (realCount > 1) {
				this.startItem = 3000;
				int count = realCount * 2;
				for (int i = 0; i < count; i++) {
					int index = i % this.realCount;
					AdLayout layout = new AdLayout((AdInfo) ads.get(index), this.context, parent, true);
					try {
						this.adapter.addView(layout);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				this.startItem = 0;
				this.loopCount = 1;
				AdLayout layout = new AdLayout((AdInfo) ads.get(0), this.context, parent, true);
				try {
					this.adapter.addView(layout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Clears any messages again before jumping to startItem, so only the one posted below
			// is pending.
			this.handler.removeCallbacksAndMessages(null);
			this.adapter.notifyDataSetChanged();
			this.viewPager.setCurrentItem(this.startItem);
			// The indicator reduces the item modulo the ad count; for example 3000 % 3 = 0 selects
			// the first dot.
			this.indicator.setCurrentIndex(this.startItem);
			this.handler.sendEmptyMessageDelayed(this.scrollMessage, this.scrollInterval);
		}
	}

	/**
	 * Every touch event cancels the pending rotation, and only ACTION_UP or ACTION_CANCEL reposts
	 * it, so pages do not turn while a finger is down.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		this.handler.removeCallbacksAndMessages(null);
		if (MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) {
			this.handler.sendEmptyMessageDelayed(this.scrollMessage, this.scrollInterval);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Removes pending messages so the handler stops posting after the view leaves the window.
	 */
	protected void onDetachedFromWindow() {
		this.handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
}
