package com.mellerex.freewifi.activitys.connectwifi;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mellerex.freewifi.R;

import java.lang.ref.WeakReference;

/**
 * Messages run only while the weak fragment reference is still set. Message 1003 means the
 * connectivity test returned 1, and 1004 means it did not.
 */
final class ConnectHandler extends Handler {
	
	final ConnectNewFragment activity;
	
	WeakReference<ConnectNewFragment> activityRef = null;
	
	public ConnectHandler( ConnectNewFragment activity1, ConnectNewFragment activity2 )
	{
		activity = activity1;
		activityRef = new WeakReference<ConnectNewFragment>( activity2 );
	}

	@Override
	public void handleMessage(Message msg) {
		if (activityRef.get() != null){
			switch(msg.what){
			case -1001:
				activity.connectStateView.dismiss();
				break;
			case 1003://测试连通性返回1
				activity.connectStateView.dismiss();
				//显示可用线
				activity.updateStatusText(3);
				activity.redPacketView.reload();
            	// connectState is reset to 0 only when it is neither 0 nor 1. If no set is
            	// connected, the next action is deactivated instead.
            	if (1 != activity.connectState && activity.connectState != 0){
	            	activity.connectState = 0;
	            	if (activity.currentSet == null)
	            		activity.setConnectedVisible(false);
	            	else{
		            	activity.stateNewsView.setState( activity.currentSet.APType, activity.connectState, activity.connectTime );
		            	activity.pulldownLayout.setVisibility( View.VISIBLE );
	            	}
            	}
				break;
			case 1004://测试连通性未返回1
				// With no current set there is nothing to show, so only loading and the next
				// action are cleared.
				if (activity.currentSet == null){
					activity.connectStateView.dismiss();
					activity.setConnectedVisible(false);
				}else{
					activity.connectStateView.dismiss();
					activity.connectState = -1;
	
	            	activity.refreshSignal();
	            	// APType 0 falls back to intelligent add. Other types show the inactive state
	            	// view with connectState -1.
	            	if (activity.currentSet.APType == 0){
		    			activity.stateNewsView.deactivate();
	            		activity.reauthorizeCurrent();
	            	}else{
	            		activity.connectStateView.dismiss();
		            	//未开启线
		    			activity.updateStatusText(2);
		            	activity.stateNewsView.setState( activity.currentSet.APType, activity.connectState, activity.connectTime );
		            	activity.pulldownLayout.setVisibility( View.VISIBLE );
	            	}
				}
				break;
			case 1005:
				if (activity.toastText.getVisibility() == View.VISIBLE)
					activity.toastText.setVisibility(View.GONE);
				break;
			case 1006:
				// A null circle view means the views are not built yet, so nothing is updated.
				if (activity.mainCircleView != null){
					activity.mainCircleView.setRotating(false);
					activity.descText.setText(R.string.str_des_open_wifi);
				}
				break;
			}
		}
	}
}
