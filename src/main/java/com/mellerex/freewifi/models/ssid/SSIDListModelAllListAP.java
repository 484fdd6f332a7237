/*
 * Carries every AP of one hotspot group in data, which stays null until filled.
 */
package com.mellerex.freewifi.models.ssid;

import com.mellerex.freewifi.models.responsemodels.BaseResultApp;

import java.util.List;

/**
 * @Description: 一个热点组的全部AP，随连接事件传递
 */
public class SSIDListModelAllListAP extends BaseResultApp {
	public List<SSIDModelApp> data = null;
}
