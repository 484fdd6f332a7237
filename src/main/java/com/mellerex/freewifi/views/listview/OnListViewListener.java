/*
 * Callbacks that XListView fires: onRefresh after a pull-down is released past the threshold, and
 * onLoadMore when loading more starts.
 */
package com.mellerex.freewifi.views.listview;

/**
 * XListView 的下拉刷新与上拉加载更多回调。
 */
public interface OnListViewListener {
	void onRefresh();

	void onLoadMore();
}
