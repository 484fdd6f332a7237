/*
 * Binds SysMessage items to message rows. Each row shows a title, content, a date shortened to
 * month and day, a selection button and read or unread styling. setShowSelect switches the
 * selection buttons on or off for all rows. Tapping a button toggles the item's isSel field and
 * redraws that button at once.
 */
package com.mellerex.freewifi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.adapter.base.WhiteBackgroundAdapter;
import com.mellerex.freewifi.models.msg.SysMessage;
import com.mellerex.libs.utils.ESDateUtils;

import java.util.List;

public final class MessageAdapter extends WhiteBackgroundAdapter<SysMessage>
{

	private boolean	showSelect	= false;


	public MessageAdapter(Context context,
	                      List<SysMessage> data)
	{
		super(context, data);
	}

	@Override
	public final int getItemLayoutId()
	{
		return R.layout.view_myset_message_item;
	}


	@Override
	public final View bindView(int position,
	                     View convertView,
                         com.mellerex.freewifi.util.ViewHolder holder) {
		ImageView selectOpt = (ImageView) holder.findView(R.id.img_selopt);
		TextView title = (TextView) holder.findView(R.id.tv_title);
		TextView content = (TextView) holder.findView(R.id.tv_content);
		TextView times = (TextView) holder.findView(R.id.tv_times);

		ImageView msgNotice = (ImageView) holder.findView(R.id.img_msg_notice);
		ImageView msgNotice2 = (ImageView) holder.findView(R.id.img_msg_notice2);

		// The button carries the holder so selectListener can find holder.position.
		selectOpt.setTag(holder);

		selectOpt.setOnClickListener(selectListener);

		if (showSelect)
		{
			selectOpt.setVisibility(View.VISIBLE);
		}
		else
		{
			selectOpt.setVisibility(View.GONE);
		}

		SysMessage msgItem = data.get(position);
		title.setText(msgItem.title);
		content.setText(msgItem.content);
		String timeStr = msgItem.createTime;
		// Parses createTime with the pattern yyyy-MM-dd HH:mm:ss and reformats it as MM/dd,
		// keeping only month and day.
		timeStr = ESDateUtils.getInstance().formatDate(timeStr, "yyyy-MM-dd HH:mm:ss", "MM/dd");
		times.setText(timeStr);

		// The background is set on every bind so a recycled row matches this item's isSel.
		if (msgItem.isSel)
		{
			selectOpt.setBackgroundResource(R.drawable.btn_select_yes);
		}
		else
		{
			selectOpt.setBackgroundResource(R.drawable.btn_select_no);
		}


		//0 未读， 1 已读）
		if (msgItem.isRead == 0)
		{//未读
			// Unread rows show the notice icon and the unread text styles; msgNotice2 is INVISIBLE
			// in both branches.
			msgNotice.setVisibility(View.VISIBLE);
			title.setTextAppearance(context, R.style.style_msg_title);
			content.setTextAppearance(context, R.style.style_msg_content);
			msgNotice2.setVisibility(View.INVISIBLE);
		}
		else
		{//已读
			msgNotice.setVisibility(View.INVISIBLE);
			msgNotice2.setVisibility(View.INVISIBLE);
			title.setTextAppearance(context, R.style.style_msg_title_read);
			content.setTextAppearance(context, R.style.style_msg_content_read);
		}

		return convertView;
	}

	public final void setShowSelect(boolean showSelect)
	{
		this.showSelect = showSelect;
		// Rebinds the visible rows so the new showSelect value reaches their buttons.
		notifyDataSetChanged();
	}

	private View.OnClickListener selectListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v)
		{
			com.mellerex.freewifi.util.ViewHolder holder = (com.mellerex.freewifi.util.ViewHolder) v.getTag();
			boolean sel = true;
			if (holder != null)
			{
				// Flips isSel in the data, so later binds show the same state as the button drawn
				// here. A tap on a button without a holder tag changes nothing.
				sel = !data.get(holder.position).isSel;
				data.get(holder.position).isSel = sel;
				if (sel)
				{
					v.setBackgroundResource(R.drawable.btn_select_yes);
				}
				else
				{
					v.setBackgroundResource(R.drawable.btn_select_no);
				}
			}
		}
	};

}
