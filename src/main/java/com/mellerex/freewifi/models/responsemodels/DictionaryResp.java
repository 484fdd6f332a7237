/*
 * Carries the dictionary query results as a Dictionary list in data.
 */
package com.mellerex.freewifi.models.responsemodels;

import com.mellerex.freewifi.models.Dictionary;

import java.util.List;

/**
 * @Description: 字典查询响应的实体
 */
public class DictionaryResp extends BaseResultApp {
    public List<Dictionary> data = null;

}
