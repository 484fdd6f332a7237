/*
 * Carries the news list as NewsModel entries, with BaseResult's page counters.
 */
package com.mellerex.freewifi.models.responsemodels;

import com.mellerex.freewifi.models.news.NewsModel;

import java.util.List;

/**
 * @Description: 新闻列表
 */
public class NewsListResp extends BaseResult {
	public List<NewsModel> data = null;
	
}
