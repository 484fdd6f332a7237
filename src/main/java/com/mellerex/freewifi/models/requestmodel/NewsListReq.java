/*
 * Paged list request; the defaults ask for page 0 with ten items per page, and sectionId stays
 * null until set.
 */
package com.mellerex.freewifi.models.requestmodel;

public class NewsListReq extends BaseRequest {
	public int isTop = 0; // 是否置顶
	public int page = 0; // 页数
	public int pageSize = 10; // 每页大小
	public String requestTime = null; // 请求时间
	public Long sectionId;
}
