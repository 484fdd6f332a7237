/*
 * Envelope like BaseResult, but the status sits in rcd and defaults to -1 instead of 0; toString
 * gives JSON.
 */
package com.mellerex.freewifi.models.responsemodels;

import com.mellerex.libs.utils.ESGsonUtils;

import java.io.Serializable;

public class BaseResultApp implements Serializable {
	public int rcd = -1;// 状态码
	public String msg = "";
	public int currentPage = 0;
	public int totalPage = 0;

	@Override
	public String toString() {
		return ESGsonUtils.getInstance().toJson(this);
	}

}
