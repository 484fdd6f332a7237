/*
 * Carries grouped hotspots as SSIDSet entries under the rcd response envelope.
 */
package com.mellerex.freewifi.models.ssid;

import com.mellerex.freewifi.models.responsemodels.BaseResultApp;

import java.util.List;

/**
 * @Description: 分好组的ssid热点
 */
public class SSIDListModelAPPUpdate extends BaseResultApp {
	public List<SSIDSet> data = null;
}
