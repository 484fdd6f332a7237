/*
 * Draws its text itself as a marquee: every frame while running, onDraw moves the x position left
 * by scrollSpeed pixels and wraps it once the text has left the view. init must run after the text
 * is set and before drawing, because onDraw uses the paint, width and baseline that init computes.
 * A click restarts scrolling, and offset and running survive state save and restore.
 */
package com.mellerex.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

public class AutoScrollTextView extends TextView implements View.OnClickListener {
	public static final String TAG = AutoScrollTextView.class.getSimpleName();
	private float textWidth = 0; // TextView中文字的宽度
	private float startX = 0; // 第一次显示的起始位置
	private float offset = 0; // 每一次显示时X轴的偏移
	private float baseY = 0; // 开始Y坐标
	private float loopStart = 0;
	private float loopEnd = 0;

	public boolean running = false; // 是否开始滚动


	private Paint paint = null; // 画笔
	private CharSequence text = ""; // 要显示的文字
	private float scrollSpeed = 0.5F; // 滚动速度
	private int textColor = Color.BLACK;


	public AutoScrollTextView(Context context) {
		super(context);
		this.setOnClickListener(this); // 点击的监听
	}

	public final void speedUp(){
		scrollSpeed = 1;
	}

	/**
	 * With startX 300 and a text width of 100, the text first draws at x = 300. It moves left 0.5
	 * px per frame down to x = -100, then jumps back to 300, which takes 800 frames. After
	 * speedUp, 1 px per frame halves that to 400 frames.
	 */
	public final void init(float startX, float textSize) {
		text = super.getText();
		paint = super.getPaint();

		this.text = getText().toString(); // text
		// 文本宽度
		this.textWidth = this.paint.measureText(this.text.toString());

		this.startX = startX;
		offset = textWidth;

		loopStart = this.startX + textWidth;
		loopEnd = this.startX + textWidth * 2;

		// 根据字体大小确定文本基线的Y坐标
		baseY = getTextSize() - 4;
		if (textSize == 12F) {
			baseY = getTextSize() - 2;
		}
		if (textSize == 16F) {
			baseY = getTextSize() - 3;
		}
		paint.setColor(textColor);
	}

	public final void startScroll() {
		running = true;
		invalidate();
	}

	public void onClick(View v) {
		startScroll(); // 点击后重新开始滚动
	}

	/**
	 * The x position is loopStart - offset, so the offset reset at loopEnd moves the text from
	 * -textWidth back to startX.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// 画出文本
		canvas.drawText(text, 0, text.length(), loopStart - offset, baseY, paint);

		// When not running, the text is drawn at its current offset and not advanced. While
		// running, invalidate requests the next frame continuously.
		if (!running)
			return;

		offset = offset + scrollSpeed; // 偏移量变化
		if (offset > loopEnd) {
			offset = textWidth; // 重设偏移量
		}

		invalidate(); // 重绘
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {

		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		offset = myState.offset;
		running = myState.running;
	}

	@Override
	public Parcelable onSaveInstanceState() {

		Parcelable superState = super.onSaveInstanceState();
		SavedState myState = new SavedState(superState);

		myState.offset = offset;
		myState.running = running;

		return myState;
	}

	/**
	 * Only stores the color without calling the superclass; init copies it into the paint, so it
	 * must be called before init to take effect.
	 */
	@Override
	public void setTextColor(int color) {
		textColor = color;
	}

	/**
	 * writeToParcel and the Parcel constructor must keep the same order: superclass state, a
	 * one-element boolean array for running, then offset.
	 */
	public static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		public boolean running = false;
		public float offset = 0;

		SavedState(Parcel in) {
			super(in);
			boolean[] flags = new boolean[1];
			in.readBooleanArray(flags);
			running = flags[0];
			offset = in.readFloat();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeBooleanArray(new boolean[] { running });
			out.writeFloat(offset);
		}
	}

	
}
