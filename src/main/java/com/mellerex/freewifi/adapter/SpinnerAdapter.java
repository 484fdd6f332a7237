/*
 * Adapter for a spinner that shows one string per row, reusing each inflated row through a
 * ViewHolder kept in its tag.
 */
package com.mellerex.freewifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellerex.freewifi.R;

import java.util.List;

public final class SpinnerAdapter extends BaseAdapter
{

	private List<String> items;
	private Context context;

	/**
	 * The raw List is stored as List<String>, and getView hands its elements to setText as
	 * strings, so each element must be a String.
	 */
	public SpinnerAdapter(Context context,
	                      List items)
	{
		this.items = items;
		this.context = context;
	}

	/***
	 * 返回多少项数据
	 */
	@Override
	public final int getCount()

	{
		// items must be non-null; positions run from 0 to size minus 1.
		return items.size();
	}

	/**
	 * 返回position 的某项数据
	 */
	@Override
	public final Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position,
	                          View convertView,
	                          ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// Inflates with a null parent on first use; later calls reuse the holder and only reset
		// the text.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_spinner_item, null);
			viewHolder = new ViewHolder(this);
			viewHolder.text = (TextView) convertView.findViewById(R.id.tv_item_spinner);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text.setText(items.get(position));
		return convertView;
	}

}
