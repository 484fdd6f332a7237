/*
 * Middle layer of the rotating advertisement response: AdvertisementResp.data holds it, and it
 * holds the AdvertisementModel material list.
 */
package com.mellerex.freewifi.models.responsemiddlemodels;

import com.mellerex.freewifi.models.BaseObject;
import com.mellerex.freewifi.models.advert.AdvertisementModel;

import java.util.List;

/**
 * @Description: 轮换广告中间响应实体
 */
public class AdvertisementRespMiddleModel extends BaseObject {
    public List<AdvertisementModel> materialList;
}
