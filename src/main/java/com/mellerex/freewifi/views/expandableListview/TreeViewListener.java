package com.mellerex.freewifi.views.expandableListview;

import android.view.View;

/**
 * IphoneTreeView 的适配器实现此接口，决定顶部悬停的分组标题怎样显示。
 */
public interface TreeViewListener {
	/** 0：不显示；1：显示在顶部；2：被下一个分组推上去 */
	int getTreeHeaderState(int groupPosition, int childPosition);

	/** 用 groupPosition 分组的内容填充悬停标题 */
	void configureTreeHeader(View header, int groupPosition);
}
