/*
 * Turns messages posted by the connect screen's work into view updates on ConnectNewFragment, on
 * the handler's thread. Each message is applied only while the weakly held referent is still
 * reachable, but the updates go through the separately held fragment. Codes 1003 and 1004 carry
 * the result of a connectivity test and drive connectState, the status text and the state news
 * view. Code 1005 hides the toast, and 1006 stops the rotating circle.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mellerex.freewifi.R;

import java.lang.ref.WeakReference;

final class ConnectHandler extends Handler {
	
	final ConnectNewFragment fragment;
	
	WeakReference<ConnectNewFragment> fragmentRef = null;
	
	public ConnectHandler( ConnectNewFragment fragment, ConnectNewFragment referent )
	{
		this.fragment = fragment;
		fragmentRef = new WeakReference<ConnectNewFragment>( referent );
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragmentRef.get() != null){
			switch(msg.what){
			case -1001:
				fragment.connectStateView.dismiss();
				break;
			case 1003://测试连通性返回1
				fragment.connectStateView.dismiss();
				//显示可用线
				fragment.updateStatusText(3);
				fragment.redPacketView.reload();
            	// Only a state other than 1 or 0 is reset to 0, so a repeated 1003 leaves an
            	// already settled state and its views alone.
            	if (1 != fragment.connectState && fragment.connectState != 0){
	            	fragment.connectState = 0;
	            	if (fragment.currentSet == null)
	            		fragment.setConnectedVisible(false);
	            	else{
		            	fragment.stateNewsView.setState( fragment.currentSet.APType, fragment.connectState, fragment.connectTime );
		            	fragment.pulldownLayout.setVisibility( View.VISIBLE );
	            	}
            	}
				break;
			case 1004://测试连通性未返回1
				if (fragment.currentSet == null){
					fragment.connectStateView.dismiss();
					fragment.setConnectedVisible(false);
				}else{
					fragment.connectStateView.dismiss();
					fragment.connectState = -1;
	
	            	fragment.refreshSignal();
	            	// APType 0 goes to reauthorization instead of the not-open status; other types
	            	// show status 2 with connectState -1 and reveal the pulldown layout.
	            	if (fragment.currentSet.APType == 0){
		    			fragment.stateNewsView.deactivate();
	            		fragment.reauthorizeCurrent();
	            	}else{
	            		fragment.connectStateView.dismiss();
		            	//未开启线
		    			fragment.updateStatusText(2);
		            	fragment.stateNewsView.setState( fragment.currentSet.APType, fragment.connectState, fragment.connectTime );
		            	fragment.pulldownLayout.setVisibility( View.VISIBLE );
	            	}
				}
				break;
			case 1005:
				if (fragment.toastText.getVisibility() == View.VISIBLE)
					fragment.toastText.setVisibility(View.GONE);
				break;
			case 1006:
				if (fragment.mainCircleView != null){
					fragment.mainCircleView.setRotating(false);
					fragment.descText.setText(R.string.str_des_open_wifi);
				}
				break;
			}
		}
	}
}
