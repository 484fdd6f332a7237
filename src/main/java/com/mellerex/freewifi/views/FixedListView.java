/*
 * Makes a ListView report a height tall enough for every row by measuring it under a very large
 * AT_MOST height limit.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class FixedListView extends ListView {

	public FixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The shift keeps the size within the 30 bits a MeasureSpec leaves after its two mode
		// bits.
		int h = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, h);
	}
}
