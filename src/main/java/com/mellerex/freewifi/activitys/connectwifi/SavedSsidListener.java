/*
 * Receives the saved SSID sets loaded for ConnectNewFragment, adds them to savedSsidList and then
 * reloads the network list. The reload comes after the sets are added, so the rebuilt list
 * includes them.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.network.SsidListener;

import java.util.List;

final class SavedSsidListener implements
		SsidListener {

	final ConnectNewFragment fragment;

	SavedSsidListener( ConnectNewFragment fragment )
	{
		this.fragment = fragment;
	}

	/**
	 * A null or empty result leaves the saved list and the display unchanged.
	 */
	@Override
	public void onSsidsLoaded(List<SSIDSet> ssidSets) {
		if (ssidSets != null && ssidSets.size() > 0){
			if (100 >= fragment.savedSsidList.size())//已保存ssid
				fragment.savedSsidList.clear();
			fragment.savedSsidList.addAll(ssidSets);
			//加载保存列表结束后刷新wifi列表
			fragment.reloadList();
		}
	}
}
