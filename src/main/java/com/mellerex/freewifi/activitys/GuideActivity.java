/*
 * Runs the first-launch guide: a ViewPager over two full-screen image pages followed by an
 * ImageViewGuideLast page. That last page's confirm action opens MainActivity and closes the
 * guide.
 */
package com.mellerex.freewifi.activitys;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.views.ImageViewGuideLast;
import com.mellerex.freewifi.views.OnSureListener;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：引导页逐页滑过，最后一页的按钮进入主界面。
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

	@ViewInject(R.id.vp_guide)
	private ViewPager viewPager = null;

	/** 引导页，最后一页是 ImageViewGuideLast */
	List<View> pageViews = new ArrayList<View>();

	@Override
	public void init() {
		int[] images = { R.drawable.guide_page1, R.drawable.guide_page2 };
		for (int image : images) {
			ImageView page = new ImageView(mActivity);
			page.setImageResource(image);
			// FIT_XY stretches each picture to fill the page, so its aspect ratio is not kept.
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(page);
		}
		ImageViewGuideLast lastPage = new ImageViewGuideLast(mActivity);
		lastPage.setListener(new OnSureListener() {
			@Override
			public void onSure(View v) {
				startActivity(new Intent(mActivity, MainActivity.class));
				// finish() takes the guide off the back stack, so pressing back in MainActivity
				// does not return to it.
				finish();
			}
		});
		pageViews.add(lastPage);
		// All three pages are in pageViews before the adapter is created with this activity.
		viewPager.setAdapter(new GuidePagerAdapter(this));
	}
}
