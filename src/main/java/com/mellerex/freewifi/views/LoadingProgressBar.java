/*
 * Inflates a loading layout into itself and keeps public handles to its image, title and
 * CircleProgressView, whose visibility follows this view's.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerex.freewifi.R;

/**
 * 加载进度控件
 * 
 * 
 */
public class LoadingProgressBar extends LinearLayout {
	private Context context = null;
	public ImageView loadingImage;
	public CircleProgressView progressView = null;
	public TextView titleView;

	public LoadingProgressBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LoadingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public LoadingProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaches the inflated views to this layout, so the lookups below search its own
		// children.
		inflater.inflate(R.layout.layout_progress_loading_view, this, true);
		loadingImage = (ImageView) findViewById(R.id.img_loading);
		titleView = (TextView) findViewById(R.id.tv_title);
		progressView = (CircleProgressView) findViewById(R.id.circleprogressview);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Forwarded so the progress view shows and hides together with this bar.
		progressView.setVisibility(visibility);
	}
}
