/*
 * Groups the access points of one hotspot into a list entry: shared name, partner and location
 * fields, plus member SSIDModelApp records in listAP. Members join via addAP, or via addSameAP
 * only when name and coordinates match.
 */
package com.mellerex.freewifi.models.ssid;

import com.mellerex.freewifi.models.BaseObject;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.wifimgr.WifiCipherType;

import java.util.ArrayList;
import java.util.List;

public class SSIDSet extends BaseObject {
	public String ssidName;// 名字
	public String specId;// 硬件特征码
	public int partnerId;// 合作商ID  
	public String authenticationWay= "0";  
	public String partnerName;// 合作商名字
	public String address;// 地址
	public String latitude;// 纬度
	public String longitude;// 经度
	public String mac;// mac
	public String distance;// 距离
	
	public String ssidSetName = null;// 组名
	public int signalLevel = -1000;// 等级
	public boolean isOtherWifi = false;
	public boolean isNeedLogout = false;
	/**
	 * Null until the first add; every method that reads it checks for null.
	 */
	public List<SSIDModelApp> listAP = null;

	public int APType = -1000;
	public int loginType = 0;// 登录类型

	public SSIDSet() {
	}

	/**
	 * @Description: 添加AP
	 */
	public boolean addAP(SSIDModelApp apModel) {
		if (listAP == null) {
			listAP = new ArrayList<SSIDModelApp>();
		}
		listAP.add(apModel);

		return true;
	}
	
	/**
	 * @Description: 添加集合
	 */
	public boolean addAP(List<SSIDModelApp> apList) {
		if (listAP == null) {
			listAP = new ArrayList<SSIDModelApp>();
		}
		listAP.addAll(apList);

		return true;
	}
	/**
	 * @Description: 添加密码
	 */
	public void addSSIDPWD(String ssid, String pwd,
			WifiCipherType wifiCipherType) {
		if (listAP != null) {
			int size = listAP.size();
			for (int i = 0; i < size; i++) {
				// Only exact name matches are updated, and ssid must be non-null; every matching
				// AP gets the same password and cipher type.
				if (ssid.equals(listAP.get(i).ssidName)) {
					listAP.get(i).password = pwd;
					listAP.get(i).wifiCipherType = wifiCipherType;
				}
			}
		}
	}

	/**
	 * @Description: 是否同一个AP
	 */
	public boolean isSameAP(SSIDModelApp apModel) {
		// Needs a non-null name and coordinates here; coordinates compare as strings.
		if (ssidName.equals(apModel.ssidName)
				&& latitude.equals(apModel.latitude)
				&& longitude.equals(apModel.longitude)) {
			return true;
		}

		return false;
	}

	/**
	 * @Description: 添加同一个ap
	 */
	public boolean addSameAP(SSIDModelApp apModel) {
		if (isSameAP(apModel)) {
			if (listAP == null) {
				listAP = new ArrayList<SSIDModelApp>();
			}
			listAP.add(apModel);

			return true;
		}

		return false;
	}

	/**
	 * @Description: 添加信号的
	 */
	public void addSignalLevel(int level) {
		// Keeps the maximum: starting at -1000, the levels -70, then -60, then -80 leave -60.
		if (signalLevel < level) {
			signalLevel = level;
		}
	}

	/**
	 * @Description: 是否旧热点
	 */
	public boolean isSameAP(String ssid, String mac) {
		boolean isSame = false;
		if (listAP == null) {
			return isSame;
		}
		if (CommonUtils.isEitherContains(ssidName, ssid)) {
			int size = listAP.size();
			for (int i = 0; i < size; i++) {
				// Returns true on the first member whose MAC equals the argument; a name mismatch
				// or no MAC hit gives false.
				if (listAP.get(i).mac.equals(mac)) {
					return true;
				}
			}
			isSame = false;
		}

		return isSame;
	}

	/**
	 * @Description: 清楚listAP
	 */
	public void clearListAP() {
		if (listAP != null) {
			listAP.clear();
		}
	}

	/**

	 * @Description: 获取单元的等级
	 */
	public int getLevel() {
		int level = -1000;
		if (listAP != null && listAP.size() > 0) {
			int size = listAP.size();
			for (int i = 0; i < size; i++) {
				// Yields the highest member level, or -1000 when the list is null or empty.
				level = level < listAP.get(i).level ? listAP.get(i).level
						: level;
			}
		}

		return level;
	}

	/**
	 * @Description: 获取ssidset 的类型
	 */
	public int getShareType() {
		if (listAP != null && listAP.size() > 0) {
			// Takes the first member's mWiFiType; an empty or null list gives 0.
			return listAP.get(0).mWiFiType;
		}
		
		return 0;
	}

	/**
	 * @Description: 判断是否其他的合作商
	 */
	public boolean isPartnerSSID(String ssidPartner) {
		// A null or blank partner string, or a null or empty set name, gives false before
		// CommonUtils.isValueInList is consulted.
		return ssidSetName != null
				&& ssidPartner != null && !"".equals(ssidPartner.trim())
				&& !"".equalsIgnoreCase(ssidSetName)
				&& CommonUtils.isValueInList(ssidSetName, ssidPartner);
	}
}
