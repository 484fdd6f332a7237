/*
 * The list calls onRefresh from its touch handling and does not wait for a result.
 */
package com.mellerex.freewifi.views.expandableListview;

/**
 * IphoneTreeView 被下拉并松手时的刷新回调。
 */
public interface ExpandableRefreshListener {
	void onRefresh();
}
