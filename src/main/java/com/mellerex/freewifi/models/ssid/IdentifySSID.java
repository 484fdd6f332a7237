/*
 * Holds the state of network identification: the current access point, user info, identification
 * data, login and logoff URLs and the login time. addAP keeps at most one access point, and
 * isExistAP searches that list by name and MAC.
 */
package com.mellerex.freewifi.models.ssid;

import com.mellerex.freewifi.models.BaseObject;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.responsemodels.ObtainOnlineModelResp;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 识别ssid，用户信息类
 */
public class IdentifySSID extends BaseObject {
	public List<SSIDModelApp> listAP = null;
	public LoginInfo userInfo = null;// 用户信息
	public List<ObtainOnlineModelResp> listIdentifyInfo = null;// 识别网络的数据集合
	public String loginURL = null;
	public String logOffURL = null;
	public long loginTime = -1;// 登录成功 的 时间

	/**
	 * @Description: 清空后添加ap 热点
	 */
	public void addAP(SSIDModelApp ap) {
		if (listAP == null) {
			listAP = new ArrayList<SSIDModelApp>();
		}
		// Clearing first keeps the list at a single entry, replacing any earlier AP.
		listAP.clear();
		listAP.add(ap);
	}

	/**
	 * @Description: 判断是否存在ap 热点
	 * 
	 * @return 存在返回该热点，不存在返回 null
	 */
	public SSIDModelApp isExistAP(String ssidName, String mac) {
		if (listAP != null && listAP.size() > 0) {
			int size = listAP.size();
			SSIDModelApp ssidModelApp = null;
			for (int i = 0; i < size; i++) {
				ssidModelApp = listAP.get(i);
				// The name match is partial, the MAC match exact.
				if (ssidModelApp.ssidName.contains(ssidName)
						&& ssidModelApp.mac.equals(mac)) {
					return ssidModelApp;
				}
			}
			return null;
		}
		return null;
	}
}
