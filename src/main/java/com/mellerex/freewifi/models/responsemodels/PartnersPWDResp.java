/*
 * Carries a PartnersList of partner SSIDs and credentials in data.
 */
package com.mellerex.freewifi.models.responsemodels;

import com.mellerex.freewifi.models.ssid.PartnersList;

/**
 * @Description: 合作商密码
 */
public class PartnersPWDResp extends BaseResult {
    public PartnersList data = null;
}
