/*
 * A self-advancing banner: a ViewPager of network-loaded images with a dot indicator laid over its
 * bottom edge. setNewsList builds an image view for each page and tags it with its item index.
 * PageChangeListener and SwitchHandler share currentPage and the handler, and each selection or
 * switch re-posts a message that moves on after switchInterval ms. A touch cancels that message,
 * lifting the finger sends it at once, and detaching clears it.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.models.news.NewsModel;
import com.mellerex.libs.network.ESBitmapCache;
import com.mellerex.libs.network.ESWebAccess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NewsViewPager extends RelativeLayout {
	private Context context = null;
	ViewPager viewPager = null;
	private LinearLayout indicatorContainer = null;
	IndicatorView indicator = null;
	/**
	 * Height in raw pixels of the indicator strip.
	 */
	private int indicatorHeight = 50;
	private ImageLoader imageLoader = null;
	List<NewsModel> newsList = new ArrayList<NewsModel>();
	NewsPagerAdapter adapter = null;
	NewsClickListener itemClickListener = null;
	private int defaultImageResId = -1;
	private int errorImageResId = -1;
	/**
	 * Shared with PageChangeListener and SwitchHandler; it starts at -1 so the first switch goes
	 * to page 0.
	 */
	int currentPage = -1;
	/**
	 * The what-code of the auto-switch message; the interval below is its delay in milliseconds.
	 */
	int switchMessage = 1000;
	int switchInterval = 3000;
	/**
	 * Duration in milliseconds given to the replacement scroller for page moves.
	 */
	private int scrollDuration = 500;

	public NewsViewPager(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public NewsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public NewsViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		if (this.imageLoader == null) {
			this.imageLoader = new ImageLoader(ESWebAccess
					.getRequestQueue(this.context), new ESBitmapCache());
		}
		viewPager = new ViewPager(this.context);
		// 创建指示器
		this.indicator = new IndicatorView(this.context);
		this.indicator.setBackgroundColor(Color.TRANSPARENT);

		// 创建指示器容器
		this.indicatorContainer = new LinearLayout(this.context);
		this.indicatorContainer.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		this.indicatorContainer.setBackgroundColor(Color.parseColor("#7A7A7A"));
		this.indicatorContainer.addView(indicator);

		// 添加ViewPager容器
		RelativeLayout.LayoutParams vpParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(this.viewPager, vpParams);

		// 添加指示器容器
		RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, this.indicatorHeight);
		indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
		this.addView(this.indicatorContainer, indicatorParams);

		this.adapter = new NewsPagerAdapter(this);
		this.viewPager.setAdapter(this.adapter);
		this.viewPager.addOnPageChangeListener(this.pageChangeListener);
		try {
			// Swaps ViewPager's private scroller through reflection so page moves use an
			// accelerating curve and scrollDuration; if the field can't be reached, the default
			// scroller stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Interpolator interpolator = new AccelerateInterpolator();
			NewsScroller scroller = new NewsScroller(this, viewPager
					.getContext(), interpolator);
			field.set(this.viewPager, scroller);
			scroller.setDuration(this.scrollDuration);
		} catch (Exception e) {
		}
	}

	public final void setNewsList(List<NewsModel> list) {
		// A new adapter, so the pages of an earlier list go.
		this.adapter = new NewsPagerAdapter(this);
		this.viewPager.setAdapter(this.adapter);
		newsList.clear();
		newsList.addAll(list);
		// An empty list gives size 0, so no views are made and the indicator count becomes 0.
		int size = newsList.size();
		this.indicator.setCount(size);
		// The pager holds a page and its two neighbours, each its own view, so one or two items
		// get three times as many views (0,0,0 or 0,1,0,1,0,1).
		int viewCount = size < 3 ? size * 3 : size;
		for (int i = 0; i < viewCount; i++) {
			NetworkImageView imageView = new NetworkImageView(this.context);
			if (this.defaultImageResId > 0) {
				imageView.setDefaultImageResId(R.drawable.ic_launcher);
			}
			if (this.errorImageResId > 0) {
				imageView.setErrorImageResId(R.drawable.ic_launcher);
			}
			// i % size maps the extra views back to items, and the tag keeps that item index for
			// the click listener.
			imageView.setImageUrl(newsList.get(i % size).showUrl, imageLoader);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setTag(i % size);
			imageView.setOnClickListener(imageClickListener);
			try {
				adapter.addImage(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Field initialisers run before the constructor body, so init can register the page listener
	 * and the handler exists before any touch arrives.
	 */
	private OnClickListener imageClickListener = new ImageClickListener(this);

	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(
			this);

	Handler handler = new SwitchHandler(this);

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch cancels the pending switch; on ACTION_UP one is sent at once, so lifting a
		// finger advances a page right away and restarts the cycle.
		this.handler.removeCallbacksAndMessages(null);
		if (MotionEvent.ACTION_UP == event.getAction()) {
			this.handler.sendEmptyMessage(switchMessage);
			adapter.notifyDataSetChanged();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the queue keeps the switch loop from re-posting after the view leaves the
		// window.
		this.handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

}
