/*
 * Shows a bar image whose width loops from empty towards full while running. Progress is kept in
 * thousandths of the view width, and each dispatchDraw advances it by step and requests another
 * draw 10 ms later, so the animation runs as a redraw loop. start resets the bar and restarts it
 * and posts message 1000 to ThumbHandler; stop, hiding or detaching ends the loop.
 */
package com.mellerex.freewifi.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellerex.freewifi.R;

import java.util.Timer;

public class ThumbView extends LinearLayout {
    private Context context = null;
    private DisplayMetrics metrics = new DisplayMetrics();
    private ImageView progressImage = null;
    private ImageView placeholderImage = null;
    /**
     * Thousandths of the view width, from 0 to 999; step adds 6 per frame.
     */
    private int progress = 0;
    private int step = 6;
    private Timer timer = null;
    private ThumbHandler handler = null;
    private boolean running = true;

    public ThumbView(Context context) {
	super(context);
	this.context = context;
	init();
    }

    public ThumbView(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
	init();
    }

    @SuppressLint("NewApi")
    public ThumbView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	this.context = context;
	init();
    }

    final void setProgressWidth(int value) {
	int wholeWidth = this.getWidth();// 获取控件宽度
	LayoutParams params = (LayoutParams) progressImage.getLayoutParams();
	// Integer scale from thousandths: a 300 px view at progress 500 gets a 150 px bar; before
	// layout the width is 0, and so is the bar.
	params.width = wholeWidth * value / 1000;
	progressImage.setLayoutParams(params);
    }

    private void init() {
	handler = new ThumbHandler(this, context);
	this.setOrientation(VERTICAL);
	this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	// Without a WindowManager the bar image is never created.
	if (wm == null) {
	    return;
	}
	wm.getDefaultDisplay().getMetrics(metrics);
	if (metrics == null) {
	    return;
	}
	float density = metrics.density;

	this.progressImage = new ImageView(this.context);
	int imageHeight = context.getResources().getDrawable(R.drawable.icon_progress_bar).getMinimumHeight();
	this.progressImage.setBackgroundResource(R.drawable.icon_progress_bar);
	// Starts at zero width with the drawable's minimum height; setProgressWidth widens it later.
	LayoutParams progressParams = new LayoutParams(0, imageHeight);
	this.addView(this.progressImage, progressParams);
    }

    final void advance() {
	this.progress += step;
	// Wraps to empty once 1000 is reached: from 996, adding 6 gives 1002, which resets to 0.
	if (1000 <= this.progress) {
	    this.progress = 0;
	}
	setProgressWidth(this.progress);
    }

    /** Empties the bar after the animation ends. */
    final void reset() {
	this.progress = 0;
	setProgressWidth(0);
    }

    public final void stop() {
	running = false;
	if (timer != null) {
	    timer.cancel();
	}
	this.handler.removeMessages(1000);
    }

    /**
     * 开始动画
     */
    public final void start() {
	// stop first clears running, the timer and any queued 1000 message, so repeated starts leave a
	// single pending message.
	this.stop();
	this.handler.removeMessages(1000);
	this.progress = 0;
	this.handler.sendEmptyMessage(1000);
	running = true;
	postInvalidateDelayed(10);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
	super.dispatchDraw(canvas);
	// A frame advances the bar only while running, so stop ends the loop at the next draw.
	if (this.running) {
	    advance();
	    postInvalidateDelayed(10);
	}
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	stop();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setVisibility(int visibility) {
	super.setVisibility(visibility);
	// Any non-visible state stops the animation; making the view visible again does not restart
	// it.
	if (this.getVisibility() != VISIBLE) {
	    stop();
	}
    }
}
