/*
 * Adds a pinned group header and pull-to-refresh to ExpandableListView. The header's size comes
 * from onMeasure. Its position and visibility come from refreshHeaderView, which runs on every
 * layout and scroll and asks the adapter, as a TreeViewListener, for a state. dispatchDraw then
 * paints the header over the rows. Touches pass first through PullHeaderView.track, which decides
 * whether the gesture belongs to the refresh header.
 */
package com.mellerex.freewifi.views.expandableListview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.mellerex.freewifi.views.listview.PullHeaderView;

/**
 * 仿 iPhone 的分组列表：当前分组的标题悬停在顶部（由 TreeViewListener 决定），
 * 列表顶部可下拉刷新。
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener extends ExpandableRefreshListener {
	}

	/** 最近一次刷新完成的时间（毫秒） */
	private static long refreshedTime = 0;

	private final PullHeaderView refreshHeader;
	private ExpandableRefreshListener refreshListener = null;
	private boolean pulling = false;

	private TreeViewListener treeListener = null;
	private View headerView = null;
	private boolean headerVisible = false;
	private int headerWidth;
	private int headerHeight;

	public IphoneTreeView(Context context) {
		this(context, null);
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeader = new PullHeaderView(context);
		addHeaderView(refreshHeader, null, false);
		// The list is its own scroll listener; setting another listener would stop the pinned
		// header from following scrolls.
		setOnScrollListener(this);
	}

	/**
	 * Shared by all instances, and 0 until some list has called onRefreshComplete.
	 */
	public static long getRefreshedTime() {
		return refreshedTime;
	}

	public final void setOnRefreshListener(ExpandableRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** 结束刷新，收起刷新头部 */
	public final void onRefreshComplete() {
		refreshHeader.stopRefresh();
		refreshedTime = System.currentTimeMillis();
	}

	/** 设置悬停在顶部的分组标题 */
	public final void setHeaderView(View view) {
		headerView = view;
		// measureChild reads the child's layout params, so a view without them is given full width
		// and wrap height.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that is not a TreeViewListener makes refreshHeaderView return without doing
		// anything.
		treeListener = adapter instanceof TreeViewListener ? (TreeViewListener) adapter : null;
	}

	/** 按当前第一个可见项重新决定悬停标题 */
	public final void refreshHeaderView() {
		if (headerView == null || treeListener == null) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		// State 1 pins the header at the top, state 2 may shift it upward, and any other value
		// hides it.
		switch (treeListener.getTreeHeaderState(group, child)) {
		case 1:
			treeListener.configureTreeHeader(headerView, group);
			headerView.layout(0, 0, headerWidth, headerHeight);
			headerVisible = true;
			break;
		case 2: {
			// 下一个分组的行顶上来时，标题随之上移
			View first = getChildAt(0);
			int bottom = first == null ? headerHeight : first.getBottom();
			// For example, header height 60 and first row bottom 40 give y = -20, so the header
			// spans -20 to 40. A bottom of 60 or more keeps the header at 0.
			int y = bottom < headerHeight ? bottom - headerHeight : 0;
			treeListener.configureTreeHeader(headerView, group);
			headerView.layout(0, y, headerWidth, headerHeight + y);
			headerVisible = true;
			break;
		}
		default:
			headerVisible = false;
			break;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Measured after the list, so headerWidth and headerHeight are ready before onLayout
			// positions the header.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		refreshHeaderView();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows, so the header covers them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		refreshHeaderView();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int result = refreshHeader.track(ev, getFirstVisiblePosition() == 0);
		if (result == PullHeaderView.PULLING) {
			pulling = true;
			// While pulling, the event is consumed and the list is kept scrolled to the top.
			setSelection(0);
			return true;
		}
		// A released pull calls onRefresh if a listener is set, and the event still goes on to the
		// list.
		if (result == PullHeaderView.RELEASED && refreshListener != null) {
			refreshListener.onRefresh();
		}
		if (pulling && ev.getAction() == MotionEvent.ACTION_UP) {
			// 拉动过刷新头部的手势，松手时不当作点击
			pulling = false;
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(ev);
	}
}
