/*
 * Draws a row of page dots, one drawable for the current index and another for the rest, centred
 * horizontally. onMeasure works out the content width from dot size, spacing and count and stores
 * it along with the final width, and onDraw uses both values to centre the row.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.mellerex.freewifi.R;

public class IndicatorView extends View {
	private String tag = "IndicatorView";
	private Context context = null;
	private Drawable focusDrawable, loseFocusDrawable;
	private int dotSize = 5;
	private int count = 3;
	private int spacing = 10;
	private int currentIndex = 0;
	private int contentWidth;
	private int viewWidth;

	public IndicatorView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		this.focusDrawable = this.context.getResources().getDrawable(
				R.drawable.indicator_focus);
		this.loseFocusDrawable = this.context.getResources().getDrawable(
				R.drawable.indicator_losefocus);
		// The dot step uses the larger side of the focus drawable, and both drawables are bounded
		// as squares of their own width.
		dotSize = Math.max(focusDrawable.getIntrinsicWidth(),
				focusDrawable.getIntrinsicHeight());
		focusDrawable.setBounds(0, 0, focusDrawable.getIntrinsicWidth(),
				focusDrawable.getIntrinsicWidth());
		loseFocusDrawable.setBounds(0, 0,
				loseFocusDrawable.getIntrinsicWidth(),
				loseFocusDrawable.getIntrinsicWidth());
	}

	public final void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public final void setCurrentIndex(int currentIndex) {
		// Wraps the index into 0..count-1, e.g. index 4 with count 3 gives 1; a count of zero
		// makes this throw ArithmeticException.
		this.currentIndex = currentIndex % count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Shifts by half the spare width: with contentWidth 44 and viewWidth 100 the row starts 28
		// px in, plus the left padding.
		canvas.translate((viewWidth / 2 - (contentWidth / 2) + this
				.getPaddingLeft()), this.getPaddingTop());

		for (int i = 0; i < count; i++) {
			if (i == currentIndex) {
				focusDrawable.draw(canvas);
			} else {
				loseFocusDrawable.draw(canvas);
			}
			// 移动左边距
			canvas.translate(dotSize + spacing, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0, h = 0;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Padding plus count dots and count-1 gaps: 3 dots of 8 px with 10 px spacing and no
		// padding gives 44.
		w = this.getPaddingLeft() + this.getPaddingRight() + dotSize * count
				+ spacing * (count - 1);
		contentWidth = w;
		// EXACTLY keeps at least the content width, AT_MOST caps it at the limit, and UNSPECIFIED
		// uses the content width as is.
		if (widthMode == MeasureSpec.EXACTLY) {
			w = Math.max(w, widthSize);
		} else if (widthMode == MeasureSpec.AT_MOST) {
			w = Math.min(w, widthSize);
		}
		viewWidth = w;
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			h = this.getPaddingTop() + this.getPaddingBottom() + dotSize;
			if (heightMode == MeasureSpec.AT_MOST) {
				h = Math.min(h, heightSize);
			}
		} else {
			h = heightSize;
		}
		
		setMeasuredDimension(w, h);
	}
}
