/*
 * Handler that drives a ThumbView: message 1000 advances the animation, and 1001 stops it and
 * resets progress. Other message codes are ignored. Before acting on any message, it stops the
 * thumb if the weakly held context has been collected or its activity is finishing.
 */
package com.mellerex.freewifi.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ThumbHandler extends Handler {
	final ThumbView thumb;
	
	WeakReference<Context> contextRef = null;

	public ThumbHandler(ThumbView thumb, Context context) {
		this.thumb = thumb;
		contextRef = new WeakReference<Context>(context); // 弱引用
	}

	@Override
	public final void handleMessage(Message msg) {
		Context parentContext = contextRef.get();
		if (parentContext == null) {
			thumb.stop(); // 上下文回收，停止动画
			return;
		} else if ((parentContext != null)
				&& ((Activity) parentContext).isFinishing()) {
			thumb.stop(); // 上下文无效，停止动画
			return;
		}

		switch (msg.what) {
			case 1000:
				// Only advances the animation; scheduling the next 1000 message is left to
				// ThumbView.
				thumb.advance(); // 推进动画
				break;

			case 1001:
				thumb.stop(); // 停止动画
				thumb.reset(); // 进度条归零
				break;
		}
	}

}
