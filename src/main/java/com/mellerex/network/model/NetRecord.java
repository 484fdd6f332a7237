/*
 * A public-field record of one usage span, with start and end times, network fields and byte
 * counts.
 */
package com.mellerex.network.model;

/** 一次应用使用的时间与流量（app_use_table的一行） */
public class NetRecord {
	public String startTime;
	public String endTime;
	public String networkType;
	public String networkInfo;
	public long txBytes;
	public long rxBytes;
	public long totalTxBytes;
	public long totalRxBytes;
}
