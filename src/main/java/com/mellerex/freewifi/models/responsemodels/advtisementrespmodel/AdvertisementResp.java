/*
 * Outer rotating advertisement response: BaseResult's status fields plus data, whose materialList
 * holds the AdvertisementModel entries.
 */
package com.mellerex.freewifi.models.responsemodels.advtisementrespmodel;

import com.mellerex.freewifi.models.responsemiddlemodels.AdvertisementRespMiddleModel;
import com.mellerex.freewifi.models.responsemodels.BaseResult;

/**
 * @Description: 轮换广告响应实体
 */
public class AdvertisementResp extends BaseResult {
	public AdvertisementRespMiddleModel data = null;
}
