/*
 * Feedback request body: account, feedback type 5 by default, latitude, longitude, content and
 * token, without the BaseRequest fields.
 */
package com.mellerex.freewifi.models.requestmodel;

import com.mellerex.freewifi.models.BaseObject;

/**
 * 用户意见反馈Request
 */
public class CommitUserAdviceRequest extends BaseObject {
	public String account = "";
	public int feedbackType = 5; // 反馈类型
	public String latitude = "";
	public String Longitude = "";
	public String content = "";
	public String token = "";

}
