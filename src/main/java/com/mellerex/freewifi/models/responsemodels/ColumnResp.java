/*
 * Column response whose getColumnModel scans data in order and returns the first ColumnModel whose
 * location equals the argument.
 */
package com.mellerex.freewifi.models.responsemodels;

import com.mellerex.freewifi.models.advert.ColumnModel;

import java.util.List;

/**
 * @Description: 获取栏目
 */
public class ColumnResp extends BaseResultApp {
    public List<ColumnModel> data = null;

    /**
     * @Description: 根据位置获取对应的情况
     */
    public ColumnModel getColumnModel(int location) {
        ColumnModel columnModel = null;

        // A null data list and a list with no match both return null, so callers must check the
        // result.
        if (data != null) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                columnModel = data.get(i);
                // 如果找到就返回
                if (columnModel.location == location) {
                    return columnModel;
                }

            }

            // 没有找到 返回 null
            return null;
        } else {// 如果数据为空 返回空
            return null;
        }

    }
}
