/*
 * Runs one frame of an AntDrawerView open or close animation per message, then reposts itself
 * until the frame limit is reached. Each frame moves drawer.offsetY by stepSize and moves
 * startOffset by offsetStep. startOffset then becomes the alpha of a black background. When the
 * limit is hit, pending messages are cleared, the final visibility and background are set, and
 * drawer.listener gets the result.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

final class AntDrawerHandler extends Handler {
	final AntDrawerView drawer;
	
	WeakReference<Context> contextRef = null;

	public AntDrawerHandler(AntDrawerView drawer, Context context) {
		this.drawer = drawer;
		contextRef = new WeakReference<Context>(context); // 弱引用
	}

	@Override  
	public final void handleMessage(Message msg) {
		// The context is held weakly; once it has been collected the frame is dropped and nothing
		// is reposted, so the animation stops where it is.
		Context parent = contextRef.get();
		if (parent == null)
			return; // 引用已经被回收

		// 绘制开门动画
		boolean completed = false;

		// Opening moves offsetY up to 0 and raises startOffset to targetOffset; closing moves
		// offsetY down to -contentHeight and lowers startOffset to 0. Each end value is clamped.
		if (drawer.opened) {
			drawer.offsetY += drawer.stepSize;

			if (0 < drawer.offsetY) {
				drawer.offsetY = 0;
				completed = true;
			}

			drawer.startOffset += drawer.offsetStep;
			if (drawer.startOffset >= drawer.targetOffset) {
				drawer.startOffset = drawer.targetOffset;
			}
		} else {
			drawer.offsetY += -drawer.stepSize;

			if (Math.abs(drawer.offsetY) > drawer.contentHeight) {
				drawer.offsetY = -drawer.contentHeight;
				completed = true;
			}

			drawer.startOffset -= drawer.offsetStep;
			if (0 > drawer.startOffset) {
				drawer.startOffset = 0;
			}
		}

		// Step size shrinks by 5% per frame, so the motion slows down: 20 becomes 19, then 18.05.
		drawer.stepSize = (float) (drawer.stepSize - drawer.stepSize * 0.05);

		drawer.postInvalidate(); // 重绘视图

		if (!completed) {
			// Posts message 1000 to drawer.animationHandler, which arrives after animationSteps
			// milliseconds.
			drawer.animationHandler.sendEmptyMessageDelayed(
					1000, drawer.animationSteps);

			drawer.setBackgroundColor(Color.argb(
					(int) (drawer.startOffset), 0, 0, 0));// 设置背景色
		} else {
			// Clears every pending message on animationHandler, so no stray frame runs after the
			// final one.
			drawer.animationHandler.removeCallbacksAndMessages(null);

			// Closing hides the drawer and its parent, makes the background transparent and
			// reports false; opening fixes the alpha at targetOffset and reports true.
			if (!drawer.opened) { // 当要关的时候！

				((View) drawer.getParent()).setVisibility(View.GONE);
				drawer.setVisibility(View.GONE);
				drawer.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				if (drawer.listener != null) {
					drawer.listener.onResult(false);
				}
				
			} else {
				// 设置背景色。
				drawer.setBackgroundColor(Color.argb(
						   (int) (drawer.targetOffset), 0, 0, 0));
				drawer.listener.onResult(true);
			}
		}
	}
}
