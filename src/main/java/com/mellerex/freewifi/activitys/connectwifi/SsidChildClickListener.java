/*
 * Handles a tap on a network row in ConnectNewFragment's expandable list. After the login check
 * passes, it looks up the row's SSIDSet. Depending on the set, it opens the map screen, asks for a
 * password, connects, or asks before leaving the current network.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.mellerex.freewifi.activitys.WIFIMapActivity;
import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.wifimgr.WifiHelper;

/**
 * 点击获取ssid列表中configssid的节点行事件
 */
final class SsidChildClickListener implements
		ExpandableListView.OnChildClickListener {
	
	final ConnectNewFragment fragment;
	
	SsidChildClickListener( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		
		if(groupPosition>=0)
		{
			//如果没登录，显示登录弹出框
			if (CommonUtils.requireLogin(fragment.activity, true)){
				
				//获取list项目
				SSIDSet set = fragment.getSsidSet(groupPosition, childPosition);
				if (set != null){
					// A level of 0 or below counts as out of range, so the map screen opens
					// instead of a connection attempt.
					if (set != null && (WifiHelper.toSignalLevel(set.signalLevel)) <= 0) {
						Intent intent = new Intent();
						intent.setClass(fragment.activity, WIFIMapActivity.class);
						CommonUtils.startActivitySlide(fragment.activity, intent);
					} else {
						// APType -1 (an encrypted network without a saved password) asks for
						// the password first.
						if (-1 == set.APType){
							fragment.showPasswordDialog( set, false);
						} else if (fragment.connecting || fragment.currentSet == null/*未连接*/){
							fragment.connectToSet(set, false);
						}else{//已连接
							fragment.showOtherWifiDialog(set);
						}
					}
				}
			}
		}
		// Returning false reports the click as not consumed.
		return false;
	}

}
