/*
 * Response wrapper whose data field holds the activity list, on top of BaseResult's code, message
 * and paging fields.
 */
package com.mellerex.freewifi.models.responsemiddlemodels;

import com.mellerex.freewifi.models.responsemodels.ActivityResp;
import com.mellerex.freewifi.models.responsemodels.BaseResult;

import java.util.List;

/**
 * @Description: 活动列表 响应的数据
 */
public class ActivityMiddleResp extends BaseResult {
    public List<ActivityResp> data = null;
}
