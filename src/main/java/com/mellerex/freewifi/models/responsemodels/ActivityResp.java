package com.mellerex.freewifi.models.responsemodels;

import java.io.Serializable;

/**
 * @Description: 活动详情
 */
public class ActivityResp implements Serializable {
	public Long id;
	/**
	 * Strings default to empty and ints to -1, so a field left unset reads as empty or -1 rather
	 * than null.
	 */
	public String activityName = "";// 活动名称
	public int activityType = -1;// 活动类型
	public int state = -1;// 活动状态
	public String createTime = "";// 创建时间
	public String updateTime = "";// 更新时间
	public String iconPic = "";// 列表显示icon
	public String iconLocation = "";
	public String bannerIconPic = "";// 横幅滚动图片
	public String url = "";// 活动地址
	public String startDate = "";// 开始时间
	public String endDate = "";// 结束时间
	public int userType = -1;// 用户类型
}
