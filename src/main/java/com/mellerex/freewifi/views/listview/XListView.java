/*
 * A ListView whose onTouchEvent first hands each event to a PullHeaderView for pull-down refresh,
 * then tracks upward drags at the footer for load-more. The header is added first, so adapter rows
 * start at position 1, and getCount includes both the header and the footer. Two flags gate the
 * listener: the header's refreshing state for onRefresh and loadingMore for onLoadMore. Each is
 * cleared only by stopRefresh or stopLoadMore, or by disabling the feature. While the header is
 * being pulled, the list swallows the events, and the final event is turned into CANCEL so no row
 * click fires.
 */
package com.mellerex.freewifi.views.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。刷新头部总是第 0 项，所以数据行的位置从 1 开始；
 * 底部的“查看更多”在 setPullLoadEnable(true) 后显示，点击或在底部上拉都会加载更多。
 */
public class XListView extends ListView {
	private final PullHeaderView header;
	private final LinearLayout footer;
	private final TextView footerHint;
	/** 在底部上拉超过该距离后松手即加载更多 */
	private final int loadMoreDistance;

	private OnListViewListener listener = null;
	private boolean pullLoadEnable = false;
	private boolean loadingMore = false;
	private float lastY = Float.NaN;
	private float pulledUp = 0;
	/** 本次手势拉动过头部：松手时不再当作点击交给 ListView */
	private boolean pulling = false;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullHeaderView(context);
		addHeaderView(header, null, false);

		// 50dp. It is also the fixed height of the footer hint, so the hint row and the pull-up
		// threshold are the same distance.
		loadMoreDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
		footer = new LinearLayout(context);
		footerHint = new TextView(context);
		footerHint.setGravity(Gravity.CENTER);
		footerHint.setTextColor(Color.parseColor("#FF777777"));
		// Hidden until setPullLoadEnable(true). The footer LinearLayout itself is always in the
		// list.
		footerHint.setVisibility(View.GONE);
		footer.addView(footerHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, loadMoreDistance));
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		showFooterHint();
	}

	public final void setOnListViewListener(OnListViewListener listener) {
		this.listener = listener;
	}

	public final void setPullRefreshEnable(boolean enable) {
		header.setPullEnabled(enable);
	}

	public final void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			// Disabling also drops a load in progress, so enabling again later can start a new
			// one.
			loadingMore = false;
		}
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		showFooterHint();
	}

	/** 结束刷新，收起头部 */
	public final void stopRefresh() {
		header.stopRefresh();
	}

	/** 结束加载更多 */
	public final void stopLoadMore() {
		loadingMore = false;
		showFooterHint();
	}

	private void showFooterHint() {
		if (loadingMore) {
			footerHint.setText("正在加载...");
		} else if (pulledUp > loadMoreDistance) {
			footerHint.setText("松开载入更多");
		} else {
			footerHint.setText("查看更多");
		}
	}

	final void startLoadMore() {
		// Both a footer click and a pull-up release reach this guard, which blocks a second
		// onLoadMore while one is still outstanding.
		if (!pullLoadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		showFooterHint();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// atTop is true when the header, position 0, is the first visible item.
		int result = header.track(ev, getFirstVisiblePosition() == 0);
		if (result == PullHeaderView.PULLING) {
			pulling = true;
			// Keeps the list pinned to the header while it grows.
			setSelection(0);
			return true;
		}
		// A RELEASED result does not return early, so the event still runs through the footer
		// tracking below and reaches ListView.
		if (result == PullHeaderView.RELEASED && listener != null) {
			listener.onRefresh();
		}

		// 上拉加载更多：底部（“查看更多”）可见时累计向上的移动距离
		boolean atBottom = getLastVisiblePosition() == getCount() - 1;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!Float.isNaN(lastY) && pullLoadEnable && !loadingMore && atBottom) {
				// Upward motion adds and downward motion subtracts. Example: with lastY at 800 and
				// a move to 740, 60 is added, which passes a 50px threshold at density 1.
				pulledUp += lastY - ev.getRawY();
				showFooterHint();
			}
			lastY = ev.getRawY();
			break;
		default:
			// A load starts only if the footer is still visible at release and the upward total
			// exceeds loadMoreDistance.
			boolean release = pulledUp > loadMoreDistance && atBottom;
			lastY = Float.NaN;
			pulledUp = 0;
			showFooterHint();
			if (release) {
				startLoadMore();
			}
			if (pulling) {
				pulling = false;
				// Turns the end of a header pull into a cancel, so ListView clears its pressed
				// state without performing a click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// Every event that was not swallowed by a header pull also reaches ListView for scrolling
		// and clicks.
		return super.onTouchEvent(ev);
	}
}
