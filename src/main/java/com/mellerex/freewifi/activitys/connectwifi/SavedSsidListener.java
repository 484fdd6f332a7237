package com.mellerex.freewifi.activitys.connectwifi;

import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.network.SsidListener;

import java.util.List;

final class SavedSsidListener implements
		SsidListener {

	final ConnectNewFragment activity;

	SavedSsidListener( ConnectNewFragment activity1 )
	{
		activity = activity1;
	}

	/**
	 * A null or empty result leaves the saved list and the display unchanged.
	 */
	@Override
	public void onSsidsLoaded(List<SSIDSet> ssidSets) {
		if (ssidSets != null && ssidSets.size() > 0){
			if (100 >= activity.savedSsidList.size())//已保存ssid
				activity.savedSsidList.clear();
			activity.savedSsidList.addAll(ssidSets);
			//加载保存列表结束后刷新wifi列表
			activity.reloadList();
		}
	}
}
