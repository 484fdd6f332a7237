/*
 * A public-field record of one tracked action. NetStat.onEvent fills in the caller's fields plus
 * time, device and version fields, then passes the record to ActionStatDao.saveEvent.
 */
package com.mellerex.network.model;

/** 一条用户行为记录（event_action_table的一行） */
public class Event {
	public long id;
	public String operPoint;
	public String remark1;
	public String remark2;
	public String createTime;
	public String ip;
	public String account;
	public String accountType;
	public String imei;
	public String versionCode;
	public String model;
	public String osVersion;
	public String network;
	public String mac;
	public String networkType;
	public String channelMark;
	public String latitude;
	public String longitude;
}
