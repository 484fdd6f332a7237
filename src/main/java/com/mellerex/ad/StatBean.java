/*
 * Plain holder for one row of the stattb table, with one field per column, filled by
 * StatDatabase.queryStats from a cursor.
 */
package com.mellerex.ad;

/**
 * 广告位统计Bean，广告位展现或点击次数记录实体
 *
 */
public final class StatBean {
	/**
	 * Held as a string because the ad_id column is declared as text, even though the stat threads
	 * insert an int.
	 */
	private String adId;// 点击过的广告id
	/**
	 * 1 means a click and 2 an impression, matching the values ClickStatThread and
	 * ImpressionStatThread write.
	 */
	private int statType;// 统计类型
	private String appId;// 广告位id
	private String startTime;// 点击或展现的时间(结构为yyyy-MM-dd HH:mm:ss)
	private String testFlag;// 评测标记，空为正常请求
	private String dynContent;// 动广中自定义的附加信息

	/**
	 * The column carries the request key for click rows and the referer for impression rows, so
	 * its meaning depends on statType.
	 */
	private String adPlaceId = null;  		//广告位ID
	private String provinceName = null;     //省份名称
	private String cityName = null;			//城市名称
	private String phoneNum = null;			//手机号码
	
	public String getAdId() {
		return adId;
	}

	public void setStatType(int statType) {
		this.statType = statType;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public int getStatType() {
		return statType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setTestFlag(String testFlag) {
		this.testFlag = testFlag;
	}

	public String getTestFlag() {
		return testFlag;
	}

	public void setDynContent(String dynContent) {
		this.dynContent = dynContent;
	}

	public String getDynContent() {
		return dynContent;
	}

	public void setAdPlaceId(String adPlaceId) {
		this.adPlaceId = adPlaceId;
	}

	public String getAdPlaceId() {
		return adPlaceId;
	}
	
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	
	public String getProvinceName() {
		return provinceName;
	}
	
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public String getCityName() {
		return cityName;
	}
	
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	public String getPhoneNum() {
		return phoneNum;
	}
	
	
	@Override
	public String toString() {
		// The string form leaves out dynContent and phoneNum.
		return "StatBean [ad_id=" + adId + ", stat_type=" + statType + ", app_id=" + appId + ", start_time=" + startTime + ", test_flag=" + testFlag + ", adPlaceId="
				+ adPlaceId + ", provinceName=" + provinceName + ", cityName=" + cityName + "]";
	}
	
	
	
	
}
