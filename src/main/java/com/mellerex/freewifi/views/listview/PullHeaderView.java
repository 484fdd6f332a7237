/*
 * Turns a list's touch events into a pull-to-refresh header. track changes the height of the hint
 * text for each MotionEvent, and its result tells the host list whether to swallow the event or to
 * notify its listener. The header's only height is hintView's layout height, so getVisibleHeight,
 * showHint and the release check all read that one value. refreshing is set when a pull is
 * released past contentHeight, and it stays set until stopRefresh, or until setPullEnabled(false)
 * calls stopRefresh.
 */
package com.mellerex.freewifi.views.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的列表头：列表顶部被下拉时逐渐显示，拉过自身高度后松手即开始刷新，
 * 刷新期间保持显示，直到 stopRefresh 收起。XListView 与 IphoneTreeView 共用。
 */
public final class PullHeaderView extends LinearLayout {
	/** track 的结果：未处理、正在下拉（列表应吞掉该事件）、松手触发刷新 */
	public static final int IGNORED = 0, PULLING = 1, RELEASED = 2;

	/** 手指移动距离与头部展开高度之比，下拉有阻尼感 */
	private static final float OFFSET_RATIO = 1.8f;

	private final TextView hintView;
	private final int contentHeight;
	private float lastY = Float.NaN;
	private boolean enabled = true;
	private boolean refreshing = false;

	public PullHeaderView(Context context) {
		super(context);
		setGravity(Gravity.BOTTOM);
		// 60dp in pixels. Pulling past this arms a refresh, and while refreshing the header is
		// held at exactly this height.
		contentHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		hintView = new TextView(context);
		hintView.setGravity(Gravity.CENTER);
		hintView.setTextColor(Color.parseColor("#FF777777"));
		// Starts at height 0, so the header takes no space until it is pulled.
		addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		showHint();
	}

	public void setPullEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			stopRefresh();
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** 收起头部，结束刷新状态 */
	public void stopRefresh() {
		refreshing = false;
		setVisibleHeight(0);
	}

	int getVisibleHeight() {
		return hintView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) hintView.getLayoutParams();
		// Clamped at 0, so an upward drag shrinks the header to hidden but never gives a negative
		// layout height.
		lp.height = Math.max(0, height);
		hintView.setLayoutParams(lp);
		showHint();
	}

	private void showHint() {
		if (refreshing) {
			hintView.setText("正在刷新...");
		} else if (getVisibleHeight() > contentHeight) {
			hintView.setText("松开刷新数据");
		} else {
			hintView.setText("下拉刷新");
		}
	}

	/**
	 * 处理列表的触摸事件。atTop 为列表第一项（即本头部）是否可见。
	 * 返回 RELEASED 时状态已变为刷新中，由列表通知它的监听器。
	 */
	public int track(MotionEvent ev, boolean atTop) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			return IGNORED;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no DOWN recorded starts from the current point, so its first delta is 0.
			if (Float.isNaN(lastY)) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Grows only from a downward drag while the header is hidden. Once it is shown, upward
			// moves shrink it too. Example: a 90px downward move adds 90 / 1.8 = 50px.
			if (enabled && !refreshing && atTop && (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
				return PULLING;
			}
			return IGNORED;
		default:
			lastY = Float.NaN;
			// UP, CANCEL and every other action end the gesture and reset lastY for the next DOWN.
			if (refreshing || getVisibleHeight() <= 0) {
				return IGNORED;
			}
			// A release past contentHeight snaps the header to contentHeight and starts
			// refreshing. Any smaller release collapses it to 0.
			if (enabled && atTop && getVisibleHeight() > contentHeight) {
				refreshing = true;
				setVisibleHeight(contentHeight);
				return RELEASED;
			}
			setVisibleHeight(0);
			return IGNORED;
		}
	}
}
