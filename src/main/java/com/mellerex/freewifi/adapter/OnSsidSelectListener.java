/*
 * Callback that ConnectWiFiAdapter calls with the SSIDSet of the tapped row.
 */
package com.mellerex.freewifi.adapter;

import com.mellerex.freewifi.models.ssid.SSIDSet;

public interface OnSsidSelectListener
{

	public abstract void onSsidSelected(SSIDSet ssidSet);
}
