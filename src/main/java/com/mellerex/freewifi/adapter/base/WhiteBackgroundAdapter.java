/*
 * Base for adapters whose rows all use one layout. getView inflates a row only when none is
 * recycled, keeps its ViewHolder in the row tag, stamps the position and hands the row to the
 * subclass's bindView.
 */
package com.mellerex.freewifi.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mellerex.freewifi.util.ViewHolder;

import java.util.List;

/**
 * 列表适配器基类：子类给出行布局 getItemLayoutId，并在 bindView 中填充一行。
 * The row's ViewHolder is kept in the row view's tag, with position set to the row being bound.
 */
public abstract class WhiteBackgroundAdapter<T> extends BaseAdapter
{
	protected Context	context;
	protected List<T>	data;

	public WhiteBackgroundAdapter(Context context, List<T> data)
	{
		this.context = context;
		this.data = data;
	}

	public abstract int getItemLayoutId();

	public abstract View bindView(int position, View convertView, ViewHolder holder);

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list shows no rows instead of failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			// Passing parent with attachToRoot false gives the row layout params from the list
			// without adding it to the list.
			convertView = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, recycled holders included, so the holder always names the row being
		// bound now.
		holder.position = position;
		return bindView(position, convertView, holder);
	}
}
