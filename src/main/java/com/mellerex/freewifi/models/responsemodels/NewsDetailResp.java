/*
 * Carries one news item as a NewsDetail in data.
 */
package com.mellerex.freewifi.models.responsemodels;

import com.mellerex.freewifi.models.news.NewsDetail;

/**
 * @Description: 获取某条新闻
 */
public class NewsDetailResp extends BaseResult {
    public NewsDetail data = null;
}
