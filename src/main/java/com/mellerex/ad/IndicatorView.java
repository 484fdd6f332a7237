/*
 * Draws a row of count dots centered in the view, using focusDrawable at currentIndex and
 * normalDrawable at the others. Nothing is drawn until setDrawables supplies drawables, and
 * nothing at all when count is 1 or less. onMeasure derives the content width from dot size,
 * spacing and padding, and onDraw centers that width within the measured view width.
 */
package com.mellerex.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {
	private String TAG = "IndicatorView";
	private Context context = null;
	private int dotSize = 5;
	private int viewWidth;
	private int contentWidth;
	private int count = 3;
	private int dotSpacing = 5;
	private int currentIndex = 0;
	private Drawable focusDrawable;
	private Drawable normalDrawable;

	public IndicatorView(Context context) {
		super(context);
		this.context = context;
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public final void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public final void setDrawables(Drawable focusDrawable, Drawable normalDrawable) {
		this.focusDrawable = focusDrawable;
		this.normalDrawable = normalDrawable;
		// The dot pitch uses the larger intrinsic dimension. No new layout is requested, so
		// onMeasure uses the new dotSize only on its next pass.
		dotSize = Math.max(this.focusDrawable.getIntrinsicWidth(), this.focusDrawable.getIntrinsicHeight());
		this.focusDrawable.setBounds(0, 0, this.focusDrawable.getIntrinsicWidth(), this.focusDrawable.getIntrinsicWidth());
		this.normalDrawable.setBounds(0, 0, this.normalDrawable.getIntrinsicWidth(), this.normalDrawable.getIntrinsicWidth());
	}

	/**
	 * Wraps the pager position into range; with count 3, index 3000 gives 0 and 3001 gives 1.
	 */
	public final void setCurrentIndex(int index) {
		this.currentIndex = (index % this.count);
		invalidate();
	}

    @Override
    protected void onDraw(Canvas canvas){
        canvas.save();
        // With viewWidth 200, contentWidth 40 and no padding, left is 80. With dotSize 10 and
        // spacing 5, the dots then start at 80, 95 and 110.
        int left = viewWidth / 2 - contentWidth / 2 + getPaddingLeft();
        int top = getPaddingTop();
        canvas.translate(left, top);
        if(1 < this.count){
            for(int i = 0; i < this.count; i++){
                if(i == this.currentIndex){
                    if(this.focusDrawable != null){
                        this.focusDrawable.draw(canvas);
                    }
                }else {
                    if(this.normalDrawable != null){
                        this.normalDrawable.draw(canvas);
                    }
                }
                canvas.translate(this.dotSize + this.dotSpacing, 0.0F);
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With 3 dots of size 10, spacing 5 and no padding, the width is 10*3 + 5*2 = 40.
        int width = getPaddingLeft() + getPaddingRight() + this.dotSize * this.count + this.dotSpacing * (this.count - 1);
        this.contentWidth = width;
        // An exact spec can grow the width beyond the content but never shrink it. An at-most spec
        // caps it, and an unspecified spec keeps the content width.
        if(widthMode == MeasureSpec.EXACTLY){
            width = Math.max(width, widthSize);
        }else if(widthMode == MeasureSpec.AT_MOST){
            width = Math.min(width, widthSize);
        }
        this.viewWidth = width;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        int height;
        // Without an exact height, one dot plus vertical padding is used, capped by an at-most
        // spec.
        if(heightMode == MeasureSpec.EXACTLY){
            height = heightSize;
        }else {
            height = getPaddingTop() + getPaddingBottom() + this.dotSize;
            if(heightMode == MeasureSpec.AT_MOST){
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }
}
