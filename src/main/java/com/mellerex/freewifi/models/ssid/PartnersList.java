/*
 * Wraps the list of Partners carried by PartnersPWDResp's data field.
 */
package com.mellerex.freewifi.models.ssid;

import com.mellerex.freewifi.models.BaseObject;

import java.util.List;

/**
 * @Description: 合作商集合
 */
public class PartnersList extends BaseObject {
	public List<Partners> partners = null;
}
