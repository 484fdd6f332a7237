package com.mellerex.freewifi.adapter;

import android.widget.TextView;

/**
 * 
 * @功能 viewholder -- cache the view
 */
final class ViewHolder
{

	/**
	 * Holds the row's TextView so a recycled row skips findViewById.
	 */
	TextView	text;
	final SpinnerAdapter adapter;

	ViewHolder(SpinnerAdapter adapter)
	{
		this.adapter = adapter;
	}
}
