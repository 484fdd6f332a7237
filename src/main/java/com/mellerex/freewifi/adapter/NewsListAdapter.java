/*
 * Fills each news row from a NewsModel. WhiteBackgroundAdapter inflates or recycles the row and
 * supplies its ViewHolder; this class only sets the title, the summary and the shortened publish
 * time.
 */
package com.mellerex.freewifi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.adapter.base.WhiteBackgroundAdapter;
import com.mellerex.freewifi.models.news.NewsModel;
import com.mellerex.freewifi.util.ViewHolder;
import com.mellerex.libs.utils.ESDateUtils;

import java.util.List;

/**
 * 资讯列表适配器：每行显示标题、摘要和发布日期。
 */
public final class NewsListAdapter extends WhiteBackgroundAdapter<NewsModel>
{
	public NewsListAdapter(Context context, List<NewsModel> data)
	{
		super(context, data);
	}

	@Override
	public final int getItemLayoutId()
	{
		return R.layout.view_news_item;
	}

	@Override
	public final View bindView(int position, View convertView, ViewHolder holder)
	{
		NewsModel news = data.get(position);
		((TextView) holder.findView(R.id.tv_title)).setText(news.title);
		((TextView) holder.findView(R.id.tv_content)).setText(news.summary);
		// A non-null publishTime is read with the pattern yyyy-MM-dd HH:mm:ss and rewritten as
		// month/day only. A null one stays null and is set as the text.
		String time = news.publishTime;
		if (time != null)
		{
			time = ESDateUtils.getInstance().formatDate(time, "yyyy-MM-dd HH:mm:ss", "MM/dd");
		}
		((TextView) holder.findView(R.id.tv_times)).setText(time);
		// The row passed in is returned unchanged as the list item.
		return convertView;
	}
}
