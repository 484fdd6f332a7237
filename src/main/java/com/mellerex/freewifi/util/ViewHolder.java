/*
 * Caches child views by id, so rebinding a recycled row skips findViewById.
 */
package com.mellerex.freewifi.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的视图缓存：按 id 查找一次后保存；position 为当前绑定的行号
 */
public class ViewHolder {

	public int position = -1;
	private final View itemView;
	private final SparseArray<View> views = new SparseArray<View>();

	public ViewHolder(View itemView) {
		this.itemView = itemView;
	}

	public View findView(int id) {
		View view = views.get(id);
		// A null cache entry also covers an id the row lacks, so such an id is searched again on
		// every call.
		if (view == null) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		return view;
	}
}
