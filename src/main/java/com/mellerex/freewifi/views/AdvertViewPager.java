/*
 * Auto-scrolling advert carousel made of a ViewPager of NetworkImageView pages, with an indicator
 * strip overlaid along the bottom. setAdverts builds a fresh adapter, sets the start position to
 * 30000 and fires the first scroll message. The Handler then advances one page and re-posts itself
 * every scrollIntervalMs. Page selection, touches, a new advert list and detachment all clear
 * pending messages, and page selection and finger lift reschedule scrolling. The pager's private
 * scroller is swapped by reflection so each page change animates over scrollDurationMs.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.models.advert.AdvertisementModel;
import com.mellerex.libs.network.ESBitmapCache;
import com.mellerex.libs.network.ESWebAccess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播栏
 */
public class AdvertViewPager extends RelativeLayout {

	private final String tag = "AdvertViewPager";

	private Context context = null;
	ViewPager viewPager = null;
	private LinearLayout indicatorContainer = null;
	 IndicatorView indicator = null;
	private int indicatorHeight = 50;
	
	private ImageLoader imageLoader = null;

	List<AdvertisementModel> adverts = new ArrayList<AdvertisementModel>();

	 AdvertPagerAdapter adapter = null;
	ActionCallback clickListener = null;
	
	private int defaultImageResId = -1;
	private int errorImageResId = -1;

	/**
	 * Page index the handler advances from; setAdverts sets it to 30000 and each scroll message
	 * adds one.
	 */
	int currentPosition = -1;
	/**
	 * Message code for the scroll message; interval between automatic page changes in ms.
	 */
	int scrollMessageWhat = 1000;
	int scrollIntervalMs = 5000;
	private int scrollDurationMs = 500; /* scroller duration */
	/**
	 * Number of distinct adverts; the indicator shows this many positions.
	 */
	private int pageCount = 1;
	
	private OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the advert index set on each page in setAdverts.
			int itemIndex = (Integer) v.getTag();
			if(clickListener != null){
				adverts.get(itemIndex);
				clickListener.onDone();
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			currentPosition = index;
			
			// Clearing all messages here restarts the full interval after any page change, whether
			// swiped or automatic.
			handler.removeCallbacksAndMessages(null);
			
			indicator.setCurrentIndex(currentPosition);
			
			handler.sendEmptyMessageDelayed(scrollMessageWhat, scrollIntervalMs);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * handle to scroll the image
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The next index is checked against adapter.getCount(); at or past it the pager jumps
			// without animation, otherwise it animates.
			currentPosition++;
			
			int newIndex = currentPosition;
			
			/**
			 * 如果当前的是最后一项，则直接切换为新项，不需要动画。
			 */
			if(currentPosition >= adapter.getCount()){
				viewPager.setCurrentItem(newIndex, false);
				
			}else{
				viewPager.setCurrentItem(newIndex, true);
			}
			currentPosition = newIndex;
			
			indicator.setCurrentIndex(currentPosition);
			// Removing earlier scroll messages before re-posting keeps at most one pending
			// auto-scroll from this path.
			handler.removeMessages(scrollMessageWhat);
			handler.sendEmptyMessageDelayed(scrollMessageWhat, scrollIntervalMs);
		};
	};

	public AdvertViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public AdvertViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public AdvertViewPager(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// The image loader is created once per view, on Volley's request queue with ESBitmapCache.
		if (imageLoader == null) {
			imageLoader = new ImageLoader(ESWebAccess.getRequestQueue(this.context), new ESBitmapCache());
		}

		viewPager = new ViewPager(this.context);
		indicator = new IndicatorView(context);
		indicator.setBackgroundColor(Color.TRANSPARENT);
		indicatorContainer = new LinearLayout(context);
		indicatorContainer.setGravity(Gravity.CENTER);
		indicatorContainer.setBackgroundResource(android.R.color.transparent);
		indicatorContainer.addView(indicator);
		
		// The pager fills the view; the indicator strip, added after it with a 50 px height at the
		// bottom, draws over the pages.
		RelativeLayout.LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(viewPager, pagerParams);

		RelativeLayout.LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				indicatorHeight);
		indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(indicatorContainer, indicatorParams);

		adapter = new AdvertPagerAdapter(this);

		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		// Replaces ViewPager's private mScroller with an AdvertScroller; any reflection failure is
		// swallowed and the default scroll speed stays.
		try {/* mScroller field is private */
			/* modify ViewPager's scroller via reflection */
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			AdvertScroller scroller = new AdvertScroller(this,
					viewPager.getContext(), new AccelerateInterpolator());
			scrollerField.set(viewPager, scroller);
			scroller.setDuration(scrollDurationMs);
		} catch (Exception ex) {
			/* modify scroller failed */
		}
	}
	
	/**
	 * 恢复指示器的背景
	 */
	public final void resetIndicatorBackground() {
		if (indicatorContainer != null) {
			indicatorContainer.setBackgroundColor(android.R.color.transparent);
		}
	}

	public final void setOnAdvertClickListener(ActionCallback clickListener){
		this.clickListener = clickListener;
	}
	
	/**
	 *  设置广告数据
	 */
	public final void setAdverts(List<AdvertisementModel> list) {
		
		// Scrolling is stopped before the adapter is replaced so no message acts on the old pages.
		handler.removeCallbacksAndMessages(null);
		// A new adapter, so the pages of earlier adverts go.
		adapter = new AdvertPagerAdapter(this);
		viewPager.setAdapter(adapter);
		
		// The list is copied and must be non-empty, since each page index below is taken modulo
		// its size.
		adverts.clear();
		adverts.addAll(list);
		this.pageCount = adverts.size();
		
		indicator.setCount(pageCount);
		
		// At least three pages per cycle, doubled: 2 adverts give 6 pages with indices
		// 0,1,0,1,0,1, and 5 adverts give 10 pages.
		int oneCycleCount = pageCount>3?pageCount:3;
		int pageCreateCount = oneCycleCount * 2;
		
		for (int i = 0; i < pageCreateCount; i++) {
			
			int index = (i%pageCount);
			
			NetworkImageView nImageView = new NetworkImageView(context);

			// Both ids start at -1, so with the shown values neither placeholder image is applied.
			if (defaultImageResId > 0) {
				nImageView.setDefaultImageResId(R.drawable.ic_launcher);
			}
			if (errorImageResId > 0) {
				nImageView.setErrorImageResId(R.drawable.ic_launcher);
			}
			
			nImageView.setImageUrl(adverts.get(index).getAdvertPicURL(), imageLoader);
			nImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The tag carries the advert index that itemClickListener reads.
			nImageView.setTag(index);

			nImageView.setOnClickListener(itemClickListener);
			
			try {
				adapter.addImage(nImageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 防止无效
		handler.removeCallbacksAndMessages(null);

		adapter.notifyDataSetChanged();

		/**
		 * 将当前位置修改到足够大值，从而向右就可以无限循环。
		 */
		currentPosition = 30000;
		// The message is handled right away, so the first move goes to position 30001.
		handler.sendEmptyMessage(scrollMessageWhat);
	}

	/** 当触摸屏幕的时候停止图片滚动 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Every touch event pauses auto-scroll; only ACTION_UP reschedules it after 1000 ms, while
		// a cancelled gesture waits for the next page selection.
		handler.removeCallbacksAndMessages(null);

		int action = ev.getAction();
		if (MotionEvent.ACTION_UP == action) {// 当抬起启动广告滚动
			handler.sendEmptyMessageDelayed(scrollMessageWhat, 1000);

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 从窗口移除时取消消息的触发
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Clearing messages here stops the handler from scrolling a view that is no longer
		// attached.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
	
	
}
