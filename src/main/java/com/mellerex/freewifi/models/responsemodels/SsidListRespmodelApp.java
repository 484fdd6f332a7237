package com.mellerex.freewifi.models.responsemodels;

/**
 * @Description: Ssid列表
 */
public class SsidListRespmodelApp extends BaseResult{
	/**
	 * Holds the first SSIDModelApp fields but has no authenticationWay, level, password or cipher
	 * fields.
	 */
	public Long id;  
	public String ssidName;// 名字
	public String specId;// 硬件特征码
	public int partnerId;// 合作商ID  
	public String partnerName;// 合作商名字
	public String address;// 地址
	public String latitude;// 纬度
	public String longitude;// 经度
	public String mac;// mac
	public String distance;// 距离
	public int loginType;// 登录类型
}
