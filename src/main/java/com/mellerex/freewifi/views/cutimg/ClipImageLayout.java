/*
 * Lets the user position a bitmap under a fixed square frame and cut it out. setImageBitmap stores
 * the bitmap and places it once the view has a size, either at once or from onLayout. Touch events
 * then change the shared Matrix by panning or by pinch scaling. dispatchDraw paints the mask and
 * border over the image on every frame, and clip renders the image view and crops the frame
 * region.
 */
package com.mellerex.freewifi.views.cutimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 图片裁剪控件：中间是一个正方形的裁剪框（左右各留 20dp），框外变暗。
 * 图片初始时缩放到正好盖满裁剪框并居中，可单指拖动、双指缩放；clip 返回框内的图像。
 */
public class ClipImageLayout extends RelativeLayout {
	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final Paint maskPaint = new Paint();
	private final Paint borderPaint = new Paint();
	private final int horizontalPadding;

	private Bitmap bitmap = null;
	/**
	 * Set after the first placement so that later layout passes keep the user's pan and zoom;
	 * setImageBitmap clears it.
	 */
	private boolean placed = false;
	private float lastX, lastY;
	/** 有手指抬起后，下一次移动只记录位置，避免图片跳动 */
	private boolean resync = false;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		// 20dp in pixels, so a screen with density 3 gets 60px.
		horizontalPadding = (int) (20 * context.getResources().getDisplayMetrics().density);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		maskPaint.setColor(Color.parseColor("#AA000000"));
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Scales around the pinch focus, so the point between the fingers stays in
						// place.
						matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						imageView.setImageMatrix(matrix);
						return true;
					}
				});
	}

	public final void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
		placed = false;
		placeImage();
	}

	/** 裁剪框：水平居中、垂直居中的正方形 */
	private Rect frame() {
		// For example, a 1080x1920 view with 60px padding gives size 960, left 60 and top 480.
		int size = Math.min(getWidth(), getHeight()) - 2 * horizontalPadding;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	/** 让图片正好盖满裁剪框并居中 */
	private void placeImage() {
		// Skipped before layout, while the size is still zero; onLayout tries again.
		if (placed || bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		Rect frame = frame();
		// Taking the larger ratio makes the image cover the frame in both directions. For example,
		// a 2000x1000 bitmap in a 960 frame gets max(0.48, 0.96) = 0.96 and becomes 1920x960. It
		// is then shifted by -420 horizontally and 480 vertically to centre it in a 1080x1920
		// view.
		float scale = Math.max((float) frame.width() / bitmap.getWidth(),
				(float) frame.height() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
				(getHeight() - bitmap.getHeight() * scale) / 2);
		imageView.setImageMatrix(matrix);
		placed = true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		placeImage();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Rect frame = frame();
		canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
		canvas.drawRect(frame, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a single-finger move outside a pinch pans the image; any other move just
			// records the position.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && !resync) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				imageView.setImageMatrix(matrix);
			}
			resync = false;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			resync = true;
			break;
		}
		// Returning true keeps this view receiving the rest of each gesture.
		return true;
	}

	/** 返回裁剪框内的图像（框的大小，以屏幕像素计） */
	public final Bitmap clip() {
		Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// The result is in view pixels and shows the current pan and zoom, not the bitmap's own
		// resolution.
		imageView.draw(new Canvas(whole));
		Rect frame = frame();
		return Bitmap.createBitmap(whole, frame.left, frame.top, frame.width(), frame.height());
	}
}
