/*
 * Dictionary lookup request adding type and key to BaseRequest.
 */
package com.mellerex.freewifi.models.requestmodel;

public class DictionaryRequest extends BaseRequest {

	public String stype = null; // 字典类型
	public String pkey = null; // 字典key值
}
