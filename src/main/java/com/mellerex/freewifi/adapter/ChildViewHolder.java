/*
 * Caches the views of one child row of ExpandableAdapter, so getChildView looks them up once and
 * reuses them through the row's tag.
 */
package com.mellerex.freewifi.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ChildViewHolder
{

	ImageView		wifiTypeIcon;
	ImageView		lockIcon;
	ImageView		signalIcon;
	TextView		mapText; 
	TextView		wifiName;
	final ExpandableAdapter	adapter;
	ImageView apTypeIcon; 
	LinearLayout	apTypesLayout; 
	
	ChildViewHolder(ExpandableAdapter adapter)
	{
		this.adapter = adapter;
	}

}
