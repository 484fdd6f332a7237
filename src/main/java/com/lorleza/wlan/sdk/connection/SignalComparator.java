/*
 * Orders SSID-to-ScanResult entries for ScanResultTask by the priority DeviceInfo gives each SSID,
 * reaching DeviceInfo through the task's receiver, and breaks ties by signal level.
 */
package com.lorleza.wlan.sdk.connection;

import android.net.wifi.ScanResult;

import java.util.Comparator;
import java.util.Map;

final class SignalComparator
	implements Comparator
{
	private ScanResultTask owner;

	SignalComparator(ScanResultTask task)
	{
		this.owner = task;
	}

	// higher priority first, then stronger signal
	@Override
	public final int compare(Object first, Object second)
	{
		Map.Entry firstEntry = (Map.Entry)first;
		Map.Entry secondEntry = (Map.Entry)second;
		int firstPriority = this.owner.owner.owner.getPriority((String)firstEntry.getKey());
		int secondPriority = this.owner.owner.owner.getPriority((String)secondEntry.getKey());
		// Both orders are descending. Example: at equal priority, levels -50 and -70 give -70 -
		// (-50) = -20, so the -50 entry sorts first.
		return firstPriority != secondPriority ? secondPriority - firstPriority : ((ScanResult)secondEntry.getValue()).level - ((ScanResult)firstEntry.getValue()).level;
	}
}
