/*
 * App upgrade screen. init fills the title bar with a back arrow and a title. Tapping tv_newapp
 * creates an AppUpdateChecker for this activity and calls checkForUpdate, the same call that
 * SettingAct makes from its update row.
 */
package com.mellerex.freewifi.activitys.mine.more;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.activitys.update.AppUpdateChecker;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;

/**
 * 应用升级页面
 */
@ContentView(R.layout.activity_update_ui)
public class UpdateAppAct extends BaseActivity {

	/** 标题 **/
	@ViewInject(R.id.title_bar_left)
	private TextView titleBarLeft;
	/** 标题左侧箭头图标 **/
	private Drawable backDrawable;
	
	@Override
	public void init() {
		// 标题左侧按钮
		backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		titleBarLeft.setCompoundDrawablePadding(12);
		titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);
		titleBarLeft.setText(R.string.str_appupdate);
		
	}
	
	/**
	 * tv_appversion is registered for clicks but reaches the default branch, so tapping it does
	 * nothing.
	 */
	@OnClick({ R.id.title_bar_left, R.id.tv_newapp, R.id.tv_appversion })
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题左侧按钮
		case R.id.title_bar_left:
			onBackPressed();
			break;
		case R.id.tv_newapp:
			// A new checker is built on each tap; this activity keeps no checker between taps.
			AppUpdateChecker checker = new AppUpdateChecker(mActivity);
			checker.checkForUpdate();
			break;
		default:
			break;
		}
	}
}
