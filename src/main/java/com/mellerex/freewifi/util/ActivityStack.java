/*
 * All state is one static list, and every method is synchronized on the class, so calls from any
 * thread see the same list. An activity stays listed until finishActivity removes it.
 */
package com.mellerex.freewifi.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开页面的栈：页面创建时入栈，返回时出栈
 */
public final class ActivityStack {

	private static ActivityStack instance = null;
	private static final List<Activity> activities = new ArrayList<Activity>();

	private ActivityStack() {
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public static synchronized void pushActivity(Activity activity) {
		activities.add(activity);
	}

	/** 出栈并结束该页面 */
	public static synchronized void finishActivity(Activity activity) {
		activities.remove(activity);
		// finish() is skipped when the activity is already finishing, so calling this from a
		// finishing activity removes it without finishing it twice.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/** 栈中是否有该类的页面 */
	public static synchronized boolean isActivityRunning(Class<?> activityClass) {
		for (Activity activity : activities) {
			// Classes must match exactly, so an instance of a subclass does not count.
			if (activity.getClass() == activityClass) {
				return true;
			}
		}
		return false;
	}
}
