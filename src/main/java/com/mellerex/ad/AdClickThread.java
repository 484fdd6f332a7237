/*
 * Handles one ad click on a worker thread. It reports the start and the end through the owner's
 * callback and lets the owner's click listener claim the click. If the listener does not claim it,
 * the URL opens either in the owner's target activity or in whatever app handles a view intent.
 */
package com.mellerex.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 广告点击线程
 */
final class AdClickThread extends Thread {
	   private final String url;
	   private final String kindName;
	   final AdInfo owner;
	   AdClickThread(AdInfo adInfo,String url,String kindName) {
	        super();
	        owner = adInfo;
	        this.url = url;
	        this.kindName=kindName;
	    }

		@Override
		public void run() {
			// 点击处理开始回调
			if (owner.callback != null) {
				// onStart and onFinish run on this worker thread, not the UI thread, so a callback
				// that touches views has to post back to the main thread.
				owner.callback.onStart();
			}
			// 触发点击事件
			boolean handle = false;
			if (url != null && !"".equals(url)) {
				// The listener returns true when it has dealt with the click itself. With no
				// listener set, this thread always handles the click.
				handle = (owner.clickListener != null) ? !owner.clickListener
						.onClickAd(owner.json, url,kindName) : true;
				if (handle) {
					if (owner.targetClass != null) {
						// 启动目标Activity
						Intent intent = new Intent(owner.context,
								owner.targetClass);
						Bundle bundle = new Bundle();
						bundle.putString("WebViewURL", url);
						bundle.putString("kindname", kindName);
						intent.putExtras(bundle);
						owner.context.startActivity(intent);
					} else {
						// 系统浏览器
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						// The new-task flag lets a non-activity context start the browser. A
						// missing handler for the URL is swallowed, so onFinish still runs.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							owner.context.startActivity(intent);
						} catch (Exception e) {
						}
					}
				}
			}
			// 点击处理结束回调
			if (owner.callback != null) {
				owner.callback.onFinish();
			}
		}
	}
