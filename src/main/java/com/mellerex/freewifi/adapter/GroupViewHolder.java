/*
 * Holds the title view of an ExpandableAdapter group row, kept in the row's tag.
 */
package com.mellerex.freewifi.adapter;

import android.widget.TextView;

/**
 * 
 * @功能 定义一个缓存
 */


final class GroupViewHolder
{

	
	TextView groupName;
	final ExpandableAdapter adapter;


    GroupViewHolder(ExpandableAdapter adapter)
    {
        this.adapter = adapter;
    }

}
