/*
 * Base for fragments that keep one content view for their whole life. The first onCreateView
 * inflates it through annotation injection and calls initView once; later calls return the same
 * view.
 */
package com.mellerex.freewifi.activitys.baseactivitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellerex.libs.inject.ViewInjectUtils;

public abstract class BaseFragment extends Fragment {

	public FragmentActivity activity = null;

	public View contentView = null;

	public int pageType = 1;

	/**
	 * 初始化控件
	 */
	public abstract void initView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Refreshed here as well as in onCreate, so the field matches the current host activity.
		activity = getActivity();
		if (contentView == null) {
			contentView = ViewInjectUtils.injectFragment(this, inflater, container);
			initView();
		} else {
			// A reused view may still be attached to its old container; it is detached first
			// because a view can have only one parent.
			if (contentView.getParent() != null)
				((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
