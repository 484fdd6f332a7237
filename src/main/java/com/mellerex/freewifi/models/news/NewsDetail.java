/*
 * News detail with id, content, a reprint flag, its source link and a content type.
 */
package com.mellerex.freewifi.models.news;

import com.mellerex.freewifi.models.BaseObject;

public class NewsDetail extends BaseObject {

	public long id = 0; // 新闻ID
	public String content = ""; // 新闻内容
	public int isOriginLink = 0; // 是否转载新闻
	public String originLinkSite = null; // 源链接
	public int contentType = 0; // 内容类型

}
