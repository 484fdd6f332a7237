/*
 * Redraws the remaining-time label of a ViewWifiStateNews each time message 1002 arrives. It does
 * this only while the context is still held and its Activity is not finishing; the context must be
 * an Activity or the cast fails.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.mellerex.freewifi.util.CommonUtils;

import java.lang.ref.WeakReference;

final class CountdownHandler extends
		Handler {
	final ViewWifiStateNews news;
	
	WeakReference<Context> contextRef = null;
	
	public CountdownHandler(ViewWifiStateNews news, Context context) {
		this.news = news;
		contextRef = new WeakReference<Context>(context);
	}
	
	@Override
	public void handleMessage(Message msg) {
		Context context = contextRef.get();
		if (context != null){
			if (!((Activity)context).isFinishing()){
				switch(msg.what){
				case 1002:
					long currentTime = System.currentTimeMillis();
					long diff = currentTime - news.stateTime;
					// Elapsed time is capped at refreshInterval, which also stops the timer, so
					// the label ends at zero instead of going negative.
					if (diff >= news.refreshInterval){
						diff = news.refreshInterval;
						news.stopTimer();
					}
					// The cast applies before the division: with an interval of 3600000 and a diff
					// of 1200500 ms, 2399500 / 1000 gives 2399 seconds.
					int total = (int) (news.refreshInterval - diff) / 1000;
					String time_now_total = CommonUtils.formatDuration(total);
					String text = news.timeFormat + time_now_total;
					SpannableString ss = new SpannableString( text );
					ForegroundColorSpan span = 
								new ForegroundColorSpan( Color.parseColor("#12b3ff") );
					ss.setSpan(span, news.timeFormat.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					news.onlineTimeText.setText( ss );
					break;
				}
			}
		}
	}
}
