/*
 * Drawer-style panel that slides its content vertically by translating the canvas in dispatchDraw
 * instead of moving child views. In READY state it draws shifted up by the full content height.
 * animateDrawer switches to ANIMATING, sets the start offsets and step sizes, then sends message
 * 1000 to an AntDrawerHandler built with this view. contentHeight comes from the child
 * id_antdrawerview during layout, so animateDrawer needs a completed layout pass.
 */
package com.mellerex.freewifi.views;

import de.greenrobot.event.EventBus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.models.EventModel;

/**
 * ant引导
 */
public class AntDrawerView extends LinearLayout {

	private Context context = null;
	private View contentView = null;

	int contentHeight = 0;

	private DrawerState state = DrawerState.READY;

	int animationSteps = 50;
	private int animationDuration = 2000;

	float stepSize = 10.0f;

	Handler animationHandler = null;
	float startOffset = 0.0f;
	private float offsetX = 0.0f;
	float offsetY = startOffset;
	float offsetStep = 5.0f;
	float targetOffset = 114.0f;

	boolean opened = false;
	 BoolCallback listener = null;

	@SuppressLint("NewApi")
	public AntDrawerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AntDrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AntDrawerView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context cont) {
		// The empty onEventMainThread below gives EventBus the subscriber method that registering
		// this class requires.
		EventBus.getDefault().register(this);

		this.context = cont;
	  animationHandler = new AntDrawerHandler(this,this.context);
}

	/**
	 * 事件总线回调，当前不做处理
	 */
	public void onEventMainThread(EventModel event) {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.contentView = this.findViewById(R.id.id_antdrawerview);
	}

	public final void setListener(BoolCallback listener) {
		this.listener = listener;
	}
	
	@SuppressLint("NewApi")
	public final void animateDrawer(boolean opened) {
		this.opened = opened;
		this.setVisibility(View.VISIBLE);
		// The parent must exist and be a View; it is made visible along with this view.
		View parent = (View) this.getParent();
		parent.setVisibility(View.VISIBLE);
		if(opened){
			this.startOffset = 0.0f;
			this.offsetY = -(this.contentHeight);
		}else{
			this.startOffset = this.targetOffset;
			this.offsetY = 0.0f;
		}

		this.state = DrawerState.ANIMATING;
		// All operands are ints, so the result is truncated: contentHeight 200 gives
		// 10*200*50/2000 = 50, and 150 gives 37. It needs contentHeight above zero.
		this.stepSize = 10*contentHeight*this.animationSteps / this.animationDuration;
		// With contentHeight 200 and stepSize 50, offsetStep is 114/(200/50) = 28.5.
		this.offsetStep =  this.targetOffset / (this.contentHeight / this.stepSize);
		
		// Pending animation messages are cleared so a new call restarts the animation.
		this.animationHandler.removeCallbacksAndMessages(null);
		this.animationHandler.sendEmptyMessage(1000);
	}

	@Override	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(this.contentView != null){
			this.contentHeight = this.contentView.getHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// READY hides the content by shifting it up one content height; ANIMATING uses the current
		// offsets; any other state draws untranslated.
		if(this.state == DrawerState.READY){
			canvas.translate(0, contentHeight*-1);
		}
		if(this.state == DrawerState.ANIMATING){
			canvas.translate(offsetX, offsetY);
		}
		super.dispatchDraw(canvas);
	}
	
}
