package com.mellerex.freewifi.activitys.connectwifi;

import com.mellerex.freewifi.views.expandableListview.ExpandableRefreshListener;
import com.mellerex.freewifi.views.expandableListview.IphoneTreeView;

final class PullRefreshListener implements
		ExpandableRefreshListener {

	final ConnectNewFragment activity;
	
	PullRefreshListener( ConnectNewFragment activity1 )
	{
		activity = activity1;
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh reloads the list unless there is no network and the open-data
		// dialog shows instead.
		if(!activity.showOpenDataDialogIfOffline()){
			activity.reloadList();
			IphoneTreeView pulldownlist_ContentListview = activity.treeView;
			System.currentTimeMillis();
			IphoneTreeView.getRefreshedTime();
		}
	}
}
