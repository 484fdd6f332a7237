/*
 * Draws a round button from drawable bitmaps in one of three states: a spinning ring between an
 * outer ring and an inner face while rotating, or else a pressed or unpressed icon. Touches set or
 * clear the pressed flag and request a redraw, and onDraw picks the state on each frame, with
 * rotating taking priority over pressed. While rotating, each frame advances the angle and posts
 * the next redraw, so the spin runs as a draw loop.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellerex.freewifi.R;

public class CircleView extends View {
	private int angle = 0;
	public Context context = null;
	private boolean rotating = false;
	private boolean pressed = false;

	public CircleView(Context context) {
		super(context);
		this.context = context;
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Only sets the flag and requests no redraw, so the spin begins at the next draw; turning it
	 * off ends the loop because the next frame no longer re-posts.
	 */
	public final void setRotating(boolean isRotating) {
		this.rotating = isRotating;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (rotating) {
			// 外环
			Bitmap outRing = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_wifi_outer_ring);
			canvas.drawBitmap(outRing, 0, 0, null);

			// The check comes before the increment, so the angle reaches 370 (drawn as 10 degrees)
			// and drops back to 0 on the frame after.
			if (angle > 360) {
				angle = 0;
			}

			// 旋转的圆环
			Bitmap cRotation = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_wifi_open_circle);

			canvas.save();
			angle += 10;
			Matrix matrix = new Matrix();
			matrix.setTranslate(0, 0);
			// The pivot is the bitmap's centre, so the ring turns in place at the view's origin.
			matrix.preRotate(angle, cRotation.getWidth() / 2f,
					cRotation.getHeight() / 2f);
			canvas.drawBitmap(cRotation, matrix, null);
			canvas.restore();

			// 里面
			Bitmap inside = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_wifi_inside);
			canvas.drawBitmap(inside, 0, 0, null);

			// 递归重画
			postInvalidateDelayed(1);
		} else if (pressed) {
			Bitmap pressCircle = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_btn_open);
			canvas.drawBitmap(pressCircle, 0, 0, null);
		} else {
			Bitmap pressCircle = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_btn_unopen);
			canvas.drawBitmap(pressCircle, 0, 0, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size comes only from the outer ring bitmap, so the parent's measure specs have no
		// effect on the result.
		Bitmap outRing = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_wifi_outer_ring);
		int height = 10 + outRing.getHeight(); // 高度加上10
		int width = outRing.getWidth();
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN sets pressed and ACTION_UP clears it; other actions leave it unchanged, and
		// every event still goes to the superclass.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // 手指按下
			pressed = true;
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP: // 手指松开
			pressed = false;
			postInvalidate();
			break;
		}
		return super.onTouchEvent(event);
	}
}
