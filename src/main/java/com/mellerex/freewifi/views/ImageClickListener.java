/*
 * Click handler for the news pager's images: it reads the item index stored in the clicked view's
 * tag and, when the pager has an item click listener, looks up that news item.
 */
package com.mellerex.freewifi.views;

import android.view.View;

import com.mellerex.freewifi.models.news.NewsModel;

final class ImageClickListener implements View.OnClickListener {
	final NewsViewPager pager;

	ImageClickListener(NewsViewPager newsViewPager) {
		this.pager = newsViewPager;
	}

	@Override
	public final void onClick(View image) {
		int index = (Integer) image.getTag();
		if (pager.itemClickListener != null) {
			NewsModel info = pager.newsList.get(index);
		}
	}
}
