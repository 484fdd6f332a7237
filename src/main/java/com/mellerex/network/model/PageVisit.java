/*
 * A public-field record of one page, with its resume and pause times.
 */
package com.mellerex.network.model;

/** 一次页面停留（activity_action_table的一行） */
public class PageVisit {
	public String pageName;
	public String resumeTime;
	public String pauseTime;
}
