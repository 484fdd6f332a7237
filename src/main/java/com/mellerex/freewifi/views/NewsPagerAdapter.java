/*
 * PagerAdapter that shows the added ImageViews as an endless carousel. addImage appends to the
 * list, and getCount reports Integer.MAX_VALUE once the list is nonempty. instantiateItem and
 * destroyItem reduce each pager position modulo the list size to add or remove the matching image.
 */
package com.mellerex.freewifi.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

final class NewsPagerAdapter extends PagerAdapter {
	final NewsViewPager pager;
	
	private int itemCount = 0;
	private List<ImageView> views = new ArrayList<ImageView>();

	NewsPagerAdapter(NewsViewPager pager) {
		this.pager = pager;
	}

	/**
	 * Nulls are rejected so every position has a view. Without an image there is no page.
	 */
	public final void addImage(ImageView imageView) throws Exception {
		if (imageView == null) {
			throw new Exception("ImageView 不能为null");
		}
		views.add(imageView);
		itemCount = views.size();
	}

	/**
	 * The remainder maps the pager position back to a list index. For example, position 7 with 3
	 * images removes image 1.
	 */
	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		// 使viewpager能够实现无限循环
		position %= views.size();
		
		// 将view从viewpager中移除
		container.removeView(views.get(position));
	}

	@Override
	public final int getCount() {
		// 设置viewpager资源个数为无限
		return views.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	/**
	 * Uses the same remainder mapping; the returned ImageView is the page key that
	 * isViewFromObject matches by identity.
	 */
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// 使viewpager能够实现无限循环
		position %= views.size();
		
		// 将view添加到viewpager中
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

}
