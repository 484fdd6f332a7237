package com.mellerex.freewifi.models;

import com.mellerex.freewifi.models.responsemodels.ObtainOnlintModelResp;
import com.mellerex.freewifi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取上网密码列表Model
 */
public class ObtainOnlineListModel extends BaseObject {

	private List<ObtainOnlintModelResp> listIdentifyInfo = new ArrayList<ObtainOnlintModelResp>();

	/**
	 * 添加上网密码信息，列表里已存在则替换
	 */
	public void addObtainOnline(ObtainOnlintModelResp value) {
		if (listIdentifyInfo == null) {
			listIdentifyInfo = new ArrayList<ObtainOnlintModelResp>();
		}

		ObtainOnlintModelResp ob = getObtainOnline(value.partner, value.ssids);
		if (ob != null) {
			listIdentifyInfo.remove(ob);
		}
		listIdentifyInfo.add(value);
	}

	public void addObtainOnline(List<ObtainOnlintModelResp> listValue) {
		if (listValue == null || listValue.size() <= 0) {
			return;
		}
		int listValueSize = listValue.size();
		for (int i = 0; i < listValueSize; i++) {
			ObtainOnlintModelResp ob = listValue.get(i);
			addObtainOnline(ob);
		}
	}

	/**
	 * 判断此列表里是否存在该上网密码信息
	 * 
	 * @param partner
	 */
	public ObtainOnlintModelResp getObtainOnline(int partner) {
		if (listIdentifyInfo == null || listIdentifyInfo.size() <= 0) {
			return null;
		}
		int listLen = listIdentifyInfo.size();
		for (int i = 0; i < listLen; i++) {
			ObtainOnlintModelResp ob = listIdentifyInfo.get(i);
			if (ob != null && partner == ob.partner) {
				return ob;
			}
		}
		return null;
	}

	public ObtainOnlintModelResp getObtainOnline(int partner, String ssid) {
		if (listIdentifyInfo == null || listIdentifyInfo.size() <= 0) {
			return null;
		}
		int listLen = listIdentifyInfo.size();
		for (int i = 0; i < listLen; i++) {
			ObtainOnlintModelResp ob = listIdentifyInfo.get(i);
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
	public ObtainOnlintModelResp getObtainOnline(String value) {
		if (listIdentifyInfo == null || listIdentifyInfo.size() <= 0) {
			return null;
		}

		int listLen = listIdentifyInfo.size();
		for (int i = 0; i < listLen; i++) {
			ObtainOnlintModelResp ob = listIdentifyInfo.get(i);
			if (ob != null && CommonUtils.isEitherContains(ob.ssids, value)) {
				return ob;
			}
		}
		return null;
	}
	

}
