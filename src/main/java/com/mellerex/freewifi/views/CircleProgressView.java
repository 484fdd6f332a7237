/*
 * Loading indicator of a red and a blue dot sliding past each other along the view's horizontal
 * centre line. Each dot grows on one side of centre and shrinks on the other, and draw order swaps
 * with the direction of travel. A Timer ticks every frameIntervalMs and posts invalidate to a
 * Handler, and each onDraw advances positions and radii by one step. Animation starts on attach or
 * when made visible and stops on detach or when hidden. onMeasure recomputes the geometry from the
 * view size.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 旋转进度条
 */
public class CircleProgressView extends View {

	private Context context = null;

	/**
	 * 最大半径
	 */
	private float maxRadius = 20.0f;
	/**
	 * 最小半径
	 */
	private float minRadius = 10.0f;
	/***
	 * 半径从最小值到最大值的变化步长
	 */
	private float radiusStep = 0.0f;

	/**
	 * 每帧的移动像素
	 */
	private float moveStep = 0.0f;
	/**
	 * 左右点的偏移量
	 */
	private float offset = 40.0f;

	/**
	 * 左点画笔
	 */
	private Paint leftPaint = new Paint();
	/**
	 * 右点画笔
	 */
	private Paint rightPaint = new Paint();

	/**
	 * 当前旋转点的左点位置
	 */
	private float leftX = 0.0f;
	/**
	 * 当前旋转点的右点位置
	 */
	private float rightX = 0.0f;

	private float leftRadius = 0.0f;
	private float rightRadius = 0.0f;
	/**
	 * 旋转圆的高度
	 */
	private float centerY = 0.0f;

	/**
	 * 旋转中心
	 */
	private float centerX = 0.0f;

	/**
	 * 桢移动的位移定时器
	 */
	private Timer timer = null;

	/**
	 * 每一个移动周期的时间持续长度
	 */
	private int durationMs = 1000;
	/**
	 * 每帧间隔的时间
	 */
	private int frameIntervalMs = 20;

	/**
	 * 中心点间距的除数
	 */
	private int spacingDivisor = 3;

	boolean running = false;

	Handler handler = new Handler();

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaints();
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	public CircleProgressView(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	private void initPaints() {
		// Both dots start at the midpoint radius, 15 with the defaults; centerX takes half the
		// screen width until updateLayout uses the view width.
		leftRadius = minRadius + (maxRadius - minRadius) / 2;
		rightRadius = minRadius + (maxRadius - minRadius) / 2;

		leftPaint.setAntiAlias(true);
		leftPaint.setColor(Color.RED);
		leftPaint.setDither(true);

		rightPaint.setAntiAlias(true);
		rightPaint.setDither(true);
		rightPaint.setColor(Color.BLUE);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wmWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (wmWindowManager != null) {
			wmWindowManager.getDefaultDisplay().getMetrics(metrics);
			centerX = metrics.widthPixels / 2;
		}
	}

	private void updateLayout() {
		// For a width of 300: offset 100, dots at 50 and 250, moveStep 100*2*20/1000 = 4 px and
		// radiusStep 10*20/1000 = 0.2 per frame, so one 200 px pass takes 50 frames, about 1000
		// ms.
		centerY = getHeight() / 2;
		centerX = getWidth() / 2;
		offset = getWidth() / spacingDivisor;

		leftX = centerX - offset;
		rightX = centerX + offset;

		leftRadius = minRadius + (maxRadius - minRadius) / 2;
		rightRadius = minRadius + (maxRadius - minRadius) / 2;

		moveStep = offset * 2 * frameIntervalMs / durationMs;
		radiusStep = (maxRadius - minRadius) * frameIntervalMs / durationMs;
	}

	private void startAnimation() {
		// The running flag stops a second timer starting while one is active; stopAnimation
		// cancels any earlier timer first.
		if (!running) {
			stopAnimation();
			timer = new Timer();
			running = true;

			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					running = true;
					// The timer thread does not touch the view; the handler, created with the
					// view, runs invalidate on that thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							CircleProgressView.this.invalidate();
						}
					});
				}

			}, 0, frameIntervalMs);
		}
	}

	private void stopAnimation() {
		running = false;
		if (null != timer) {
			timer.cancel();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// An offset of zero or less means no geometry has been computed yet, for example a width
		// under 3 px.
		if (0.0f >= offset) {
			updateLayout();
		}

		leftX += moveStep;
		rightX -= moveStep;

		// Direction flips once the left dot passes more than offset from centre; with the 300 px
		// example it turns at 254, one step past 250.
		if (offset < Math.abs(leftX - centerX)) {
			moveStep = -moveStep;
		}

		// The left dot grows while at or left of centre and shrinks right of it, and the right dot
		// does the opposite; both are clamped to 10–20 below.
		if (0.0f >= leftX - centerX) {
			leftRadius += radiusStep;
			rightRadius -= radiusStep;
		} else {
			leftRadius -= radiusStep;
			rightRadius += radiusStep;
		}

		if (leftRadius <= minRadius) {
			leftRadius = minRadius;
		} else if (leftRadius >= maxRadius) {
			leftRadius = maxRadius;
		}

		if (rightRadius <= minRadius) {
			rightRadius = minRadius;
		} else if (rightRadius >= maxRadius) {
			rightRadius = maxRadius;
		}

		// The dot drawn second ends up on top, so which dot is in front swaps with the direction
		// of travel.
		if (0.0f > moveStep) {
			canvas.drawCircle(leftX, centerY, leftRadius, leftPaint);
			canvas.drawCircle(rightX, centerY, rightRadius, rightPaint);
		} else {
			canvas.drawCircle(rightX, centerY, rightRadius, rightPaint);
			canvas.drawCircle(leftX, centerY, leftRadius, leftPaint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each measure pass resets both dots to their start positions and sizes.
		updateLayout();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Visibility drives the timer: only VISIBLE starts it, and INVISIBLE or GONE stop it.
		if (View.VISIBLE == visibility) {
			startAnimation();
		} else {
			stopAnimation();
		}
	}

}
