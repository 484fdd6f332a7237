package com.mellerex.freewifi.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Repeats its images endlessly by reporting a huge count and mapping each position back onto the
 * image list.
 */
final class AdvertPagerAdapter extends PagerAdapter {
	final AdvertViewPager pager;
	
	private int itemCount = 0;
	private List<ImageView> views = new ArrayList<ImageView>();

	AdvertPagerAdapter(AdvertViewPager pager) {
		this.pager = pager;
	}

	/**
	 * Nulls are rejected so every position maps to a real view.
	 */
	public final void addImage(ImageView imageView) throws Exception {
		if (imageView == null) {
			throw new Exception("ImageView 不能为null");
		}
		views.add(imageView);
		itemCount = views.size();
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		// 使viewpager能够实现无限循环
		position %= views.size();
		// Java's remainder keeps the sign of the position, so a negative value is shifted into
		// range. For example, -1 with 3 images becomes 2. Without an image there is no page.
		if (position < 0) {
			position = views.size() + position;
		}
		// 将view从viewpager中移除
		container.removeView(views.get(position));
	}

	@Override
	public final int getCount() {
		// 设置viewpager资源个数为无限
		return views.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// 使viewpager能够实现无限循环
		position %= views.size();
		if (position < 0) {
			position = views.size() + position;
		}
		// 获取view的父容器
		ViewGroup parent = (ViewGroup) views.get(position).getParent();
		// 如果view有父容器，则将该view从父容器移除
		if (parent != null) {
			// A view can have only one parent, so it is detached before being added. This removes
			// every child of that former parent.
			parent.removeAllViews();
		}
		// 将view添加到viewpager中
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

}
