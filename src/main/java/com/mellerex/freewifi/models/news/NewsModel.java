/*
 * News list item with display type, title, source, external URL, summary, publish and top flags,
 * timestamps, ordering and publisher fields.
 */
package com.mellerex.freewifi.models.news;

import com.mellerex.freewifi.models.BaseObject;

import java.util.List;

public class NewsModel extends BaseObject {

	public String id = null;
	public int showType = 0; // 显示类型
	public String title = null; // 新闻标题
	public String origin = null; // 新闻来源
	public String showUrl = null; // 外链地址
	public String summary = null; // 简要内容
	public int publishMark = 1; // 发布标识
	public String createTime = null; // 创建时间
	public String updateTime = null; // 更新时间
	public int orderby = 0; // 排序号
	public int isTop = 0; // 是否置顶
	public String publisher = null; // 发布人id
	public String publisherName = null; // 发布人名称
	public String publishTime = null; // 发布时间
	public String TopTime = null; // 置顶时间
	/**
	 * Nested items of the same type, null when absent; toString serializes them recursively.
	 */
	public List<NewsModel> listNews = null;

}
