/*
 * Groups SSIDSet entries under a type as a list view data source; getChild returns null for an
 * index past the end, and getSize counts a null list as zero.
 */
package com.mellerex.freewifi.models.ssid;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: ssid set 用于listview 的数据源
 */
public class NewSSIDSet {
	public int type = 0;// 分类
	public List<SSIDSet> ssidSets = new ArrayList<SSIDSet>();

	public NewSSIDSet() {
	}

	public SSIDSet getChild(int index) {
		if (ssidSets != null && ssidSets.size() > index) {
			return ssidSets.get(index);
		}

		return null;
	}

	public int getSize() {
		return ssidSets == null ? 0 : ssidSets.size();
	}
}
