/*
 * Carries ungrouped hotspots as SSIDModelApp entries under the rcd envelope.
 */
package com.mellerex.freewifi.models.ssid;

import com.mellerex.freewifi.models.responsemodels.BaseResultApp;

import java.util.List;

public class SSIDListModelApp extends BaseResultApp {
	public List<SSIDModelApp> data = null;
}
