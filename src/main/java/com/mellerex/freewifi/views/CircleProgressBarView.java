/*
 * Custom view that draws two Wi-Fi ring bitmaps centred in its bounds. While spinning is true, it
 * also draws a gradient ring with a blue dot that turns 10 degrees per frame and redraws itself
 * about every 10 ms. Its measured size is capped at 400 px unless the parent gives an exact size.
 */
package com.mellerex.freewifi.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.mellerex.freewifi.R;

public class CircleProgressBarView extends View{

	private Context context;
	
	/** 当前图片宽度 */
	private float width;
	/** 当前图片高度 */
	private float height;
	
	/** 半径 */
	private float radius;
	
	/** shader渐变颜色 */
	private static int[] sweepColors;
	
	/** 画笔 */
	private Paint paint;
	
	/** 当前旋转角度(度) */
	private float rotation = 0f;
	
	private boolean spinning = false;

	
	
	static {
		/**
		 * 渐变颜色，从透明过渡到蓝色
		 */
		sweepColors = new int[] { Color.TRANSPARENT, Color.TRANSPARENT, Color.BLUE };
	}
	
	public CircleProgressBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		this.context=context;
	}
	public CircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		this.context=context;
	}
	
	private static int measureSize(int measureSpec) {
		// UNSPECIFIED yields 400, EXACTLY the given size, and AT_MOST the smaller of 400 and the
		// limit, so an AT_MOST of 1080 gives 400.
		int result = 400;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(400, specSize);
		}
		return result;
	}
	
	
	private void resetPaint() {
		paint.reset();
		paint.setAntiAlias(true);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.width = this.getWidth();
		this.height = this.getHeight();
		this.radius= Math.min(width, height) / 2;

		// Both bitmaps are decoded from resources on every draw.
		Bitmap wifiOuterRingBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.btn_wifi_outer_ring);
		Bitmap wifiInsideBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.btn_wifi_inside);
		canvas.save();
		// Each bitmap is centred by subtracting half its size from the view centre, using integer
		// division.
		canvas.drawBitmap(wifiOuterRingBitmap, getWidth()/2-wifiOuterRingBitmap.getWidth()/2, getHeight()/2-wifiOuterRingBitmap.getHeight()/2, null);
		canvas.drawBitmap(wifiInsideBitmap, getWidth()/2-wifiInsideBitmap.getWidth()/2, getHeight()/2-wifiInsideBitmap.getHeight()/2, null);

		if (spinning) {
			/** 调整画布坐标系统的原点至视图正中 */
			canvas.translate(width / 2, height / 2);
			// Radius 200 (the 400 px onMeasure allows) gives 24, so a dot of radius 12.
			float dotDiameter = radius * 0.12f;/** 小圆的直径 */
			float innerRadius = radius * 0.42f;/** 旋转半径 */
			RectF rect = new RectF(-innerRadius, -innerRadius, innerRadius, innerRadius);/** 内接矩形，用来绘制扇形边框 */
			/** 绘制扇形边框 */
			resetPaint();
			paint.setStrokeWidth(10);
			paint.setStyle(Paint.Style.STROKE);
			/** 渐变圆环，颜色渐变 */
			SweepGradient sweepGradient = new SweepGradient(0, 0, sweepColors, null);
			paint.setShader(sweepGradient);
			paint.setAntiAlias(true);
			canvas.rotate(rotation, 0, 0);
			Log.d("LOG","========="+rotation);
			// Angles run 0, 10, …, 360 and then wrap back to 0, so the 360 step is drawn once
			// before the wrap.
			if (rotation >= 360) {
				rotation = rotation - 360;
			} else {
				rotation = rotation + 10;
			}
			canvas.drawArc(rect, 0, 360, false, paint);
			/** 绘制小圆 */
			resetPaint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLUE);
			// The dot sits at angle 0 of the rotated canvas, where the gradient's blue end meets
			// its transparent start.
			canvas.drawCircle(innerRadius, 0, dotDiameter / 2, paint);
		}
		/** 旋转时持续刷新视图 */
		if (spinning) {
			// Re-posting invalidation only while spinning keeps the loop going and ends it once
			// spinning is false.
			postInvalidateDelayed(10);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/** 最大显示区域是400×400 */
		setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
	}
}
