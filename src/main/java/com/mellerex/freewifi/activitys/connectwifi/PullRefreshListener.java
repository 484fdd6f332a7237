/*
 * Lets a pull-to-refresh on ConnectNewFragment's network list either reload the list or, when
 * there is no network, leave the open-data dialog to the fragment.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import com.mellerex.freewifi.views.expandableListview.ExpandableRefreshListener;

final class PullRefreshListener implements
		ExpandableRefreshListener {

	final ConnectNewFragment fragment;
	
	PullRefreshListener( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh reloads the list unless there is no network and the open-data
		// dialog shows instead.
		if(!fragment.showOpenDataDialogIfOffline()){
			fragment.reloadList();
		}
	}
}
