package com.mellerex.freewifi.models.responsemodels;

/**
 * @Description: 版本更新
 */
public class AppUpdateResp extends BaseResult {
	public String versionName = "";// 版本名字
	public String versionCode = "";// 版本号
	public String url = "";
	public String desc = "";// 描述
	/**
	 * forceupdate and versionCode are strings, while isUpgrade is an int flag.
	 */
	public String forceupdate = "";// 是否强制更新
	public int isUpgrade;// 是否需要更新
	public int versionSize;// 大小
}
