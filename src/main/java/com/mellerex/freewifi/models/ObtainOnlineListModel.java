/*
 * Keeps a list of online-password responses and looks entries up by partner, by partner and SSID,
 * or by an SSID string. Adding goes through the partner-plus-SSID lookup, so a matching older
 * entry is dropped and the new one is appended at the end.
 */
package com.mellerex.freewifi.models;

import com.mellerex.freewifi.models.responsemodels.ObtainOnlineModelResp;
import com.mellerex.freewifi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取上网密码列表Model
 */
public class ObtainOnlineListModel extends BaseObject {

	/**
	 * Recreated in addObtainOnline if null, which is why every lookup checks for null first.
	 */
	private List<ObtainOnlineModelResp> listIdentifyInfo = new ArrayList<ObtainOnlineModelResp>();

	/**
	 * 添加上网密码信息，列表里已存在则替换
	 */
	public void addObtainOnline(ObtainOnlineModelResp value) {
		if (listIdentifyInfo == null) {
			listIdentifyInfo = new ArrayList<ObtainOnlineModelResp>();
		}

		// Only the first entry with the same partner whose ssids string contains value.ssids is
		// replaced, and value must not be null. Example: existing {partner 3, ssids "A,B"} and new
		// {partner 3, ssids "A"}: the existing entry is removed and the new one appended.
		ObtainOnlineModelResp ob = getObtainOnline(value.partner, value.ssids);
		if (ob != null) {
			listIdentifyInfo.remove(ob);
		}
		listIdentifyInfo.add(value);
	}

	/**
	 * Adds each element in order through the single-item add, so later items replace earlier
	 * matches; a null or empty list does nothing.
	 */
	public void addObtainOnline(List<ObtainOnlineModelResp> listValue) {
		if (listValue == null || listValue.size() <= 0) {
			return;
		}
		int listValueSize = listValue.size();
		for (int i = 0; i < listValueSize; i++) {
			ObtainOnlineModelResp ob = listValue.get(i);
			addObtainOnline(ob);
		}
	}

	/**
	 * 判断此列表里是否存在该上网密码信息
	 * 
	 * @param partner
	 */
	public ObtainOnlineModelResp getObtainOnline(int partner) {
		// Returns the first entry with this partner, or null; null elements are skipped.
		if (listIdentifyInfo == null || listIdentifyInfo.size() <= 0) {
			return null;
		}
		int listLen = listIdentifyInfo.size();
		for (int i = 0; i < listLen; i++) {
			ObtainOnlineModelResp ob = listIdentifyInfo.get(i);
			if (ob != null && partner == ob.partner) {
				return ob;
			}
		}
		return null;
	}

	public ObtainOnlineModelResp getObtainOnline(int partner, String ssid) {
		// Partner must match exactly, and ssid must be a substring of the entry's ssids; the first
		// match wins.
		if (listIdentifyInfo == null || listIdentifyInfo.size() <= 0) {
			return null;
		}
		int listLen = listIdentifyInfo.size();
		for (int i = 0; i < listLen; i++) {
			ObtainOnlineModelResp ob = listIdentifyInfo.get(i);
			if (ob != null && partner == ob.partner && ob.ssids.contains(ssid)) {
				return ob;
			}
		}
		return null;
	}

	/**
	 * 判断此列表里是否存在该上网密码信息
	 * 
	 * @param value
	 */
	public ObtainOnlineModelResp getObtainOnline(String value) {
		// Ignores partner and tests the entry's ssids against value with
		// CommonUtils.isEitherContains; the first match wins.
		if (listIdentifyInfo == null || listIdentifyInfo.size() <= 0) {
			return null;
		}

		int listLen = listIdentifyInfo.size();
		for (int i = 0; i < listLen; i++) {
			ObtainOnlineModelResp ob = listIdentifyInfo.get(i);
			if (ob != null && CommonUtils.isEitherContains(ob.ssids, value)) {
				return ob;
			}
		}
		return null;
	}
	

}
