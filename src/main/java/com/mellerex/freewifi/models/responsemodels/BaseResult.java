/*
 * Common envelope for the code-based responses: status code, message and page counters, with
 * toString rendering the whole object as JSON.
 */
package com.mellerex.freewifi.models.responsemodels;

import com.mellerex.libs.utils.ESGsonUtils;

import java.io.Serializable;

public class BaseResult implements Serializable {
	public int code = 0;// 状态码
	public String msg = "";
	public int currentPage = 0;
	public int totalPage = 0;

	@Override
	public String toString() {
		return ESGsonUtils.getInstance().toJson(this);
	}

}
