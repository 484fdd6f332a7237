/*
 * Settings screen: it toggles message receipt, opens the password change, service agreement and
 * about screens, checks for app updates, and logs the user out. Login state comes from
 * CommonUtils.loadLoginInfo. Message toggling and password change send a logged-out user to
 * LoginActivity instead, and updateLogoutVisibility shows the logout button only when login info
 * exists. The receipt flag is the boolean "acceptMsg" in the "settings" SharedPrefsStore; init
 * reads it to pick an icon and a tap flips it. Logout is confirmed through a SureCancelDialog,
 * whose listener clears the stored login data and notifies the rest of the app.
 */
package com.mellerex.freewifi.activitys.mine.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.LoginActivity;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.activitys.update.AppUpdateChecker;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.SharedPrefsStore;
import com.mellerex.freewifi.util.SureCancelDialog;
import com.mellerex.freewifi.util.SureListener;
import com.mellerex.libs.cache.ESCacheUtils;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;

/**
 * 我的设置页面
 */
@ContentView(R.layout.activity_my_set)
public class SettingAct extends BaseActivity {

	@ViewInject(R.id.title_bar_left)
	private TextView titleBarLeft = null;
	/** 标题左侧箭头图标 **/
	private Drawable backDrawable;
	/** 消息接收图片 **/
	@ViewInject(R.id.img_fixmsg)
	private ImageView fixMsgImage = null;

	@ViewInject(R.id.btn_logout)
	private Button logoutButton = null;
	/**
	 * Created in init; the btn_logout branch in onClick relies on init having run first.
	 */
	private SureCancelDialog logoutDialog = null;
	/** 注销确定监听 **/
	private SureListener logoutListener = new SureListener() {

		@Override
		public void onSure(View view) {
			EventModel eventModel = new EventModel();
			eventModel.optType = 1021;
			EventBus.getDefault().post(eventModel);// 下线用到登录信息，先于清空
			ESCacheUtils.getInstance().putSharePreference(mActivity, "login_user_info", "");// 清空登录信息
			// The stored login info was just overwritten, so the logout button now follows
			// whatever loadLoginInfo returns.
			updateLogoutVisibility();

			Intent loginCancelIntent = new Intent();
			loginCancelIntent.setAction(AppConfig.logoutUserInfoAction);
			// Receivers registered with LocalBroadcastManager for AppConfig.logoutUserInfoAction
			// in this process learn of the logout.
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(loginCancelIntent);
			
			// After logging out, the settings screen is left.
			SettingAct.this.onBackPressed();
		}
	};

	/**
	 * Runs from onResume and after logout, so the button always matches the currently stored login
	 * info.
	 */
	final void updateLogoutVisibility() {
		// 根据是否登录显示退出按钮
		LoginInfo loginInfo = CommonUtils.loadLoginInfo(mActivity);
		if (loginInfo == null) {
			logoutButton.setVisibility(View.GONE);
		} else {
			logoutButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void init() {
		/** 标题 **/
		// 标题左侧按钮
		backDrawable = getResources().getDrawable(
				R.drawable.bg_back_click_gray_and_write);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(),
				backDrawable.getMinimumHeight());
		titleBarLeft.setCompoundDrawablePadding(12);
		titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);
		titleBarLeft
				.setText(mActivity.getResources().getString(R.string.str_myset));

		SharedPrefsStore settingPrefsStore = new SharedPrefsStore(mActivity,
				"settings");
		// The stored flag picks the initial icon. The tap handler below uses different drawables
		// (icon_kai_button and icon_close_button) for the same two states.
		if (settingPrefsStore.getBoolean("acceptMsg")) {
			fixMsgImage.setImageResource(R.drawable.btn_msg_open);
		} else {
			fixMsgImage.setImageResource(R.drawable.btn_msg_close);
		}

		logoutDialog = new SureCancelDialog(mActivity);
	}

	@OnClick({ R.id.title_bar_left, R.id.img_fixmsg, R.id.ll_fixpassword,
			R.id.lay_serviceagree, R.id.lay_about, R.id.ll_update_app, R.id.btn_logout })
	public void onClick(View v) {
		// One Intent per click. The not-logged-in branches reuse it through setClass; the other
		// branches replace it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_bar_left:// 标题左侧按钮
			onBackPressed();
			break;
		case R.id.img_fixmsg: // 接受短信
			// 是否登录
			if (CommonUtils.loadLoginInfo(mActivity) == null) {
				intent.setClass(mActivity, LoginActivity.class);
				startActivity(intent);
				mActivity.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			} else {
				SharedPrefsStore settingsStore = new SharedPrefsStore(
						mActivity, "settings");
				// Flips the stored flag. For example, wasAccepting false stores true and shows
				// icon_kai_button, and wasAccepting true stores false and shows icon_close_button.
				boolean wasAccepting = settingsStore.getBoolean("acceptMsg");
				settingsStore.putBoolean("acceptMsg", !wasAccepting);
				if (!wasAccepting) {
					fixMsgImage.setImageResource(R.drawable.icon_kai_button);
				} else {
					fixMsgImage.setImageResource(R.drawable.icon_close_button);
				}
			}
			break;
		case R.id.ll_fixpassword: // 修改密码
			// 是否登录
			if (CommonUtils.loadLoginInfo(mActivity) == null) {
				intent.setClass(mActivity, LoginActivity.class);
				startActivity(intent);
				mActivity.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			} else {
				intent = new Intent(mActivity, FixPasswordAct.class);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		case R.id.lay_serviceagree: // 服务协议
			intent = new Intent(mActivity, ServiceAgreementActivity.class);
			startActivity(intent);
			mActivity.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.lay_about:// 关于我们
			intent = new Intent(mActivity, AboutActivity.class);
			startActivity(intent);
			mActivity.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
			break;

		case R.id.ll_update_app:
			AppUpdateChecker checker = new AppUpdateChecker(mActivity);
			checker.checkForUpdate();
			break;

		case R.id.btn_logout:
			// Skipping the branch while the dialog is already showing keeps repeated taps from
			// displaying it twice. The listener is set again before each display, and the tip text
			// is set after display().
			if (!logoutDialog.isShowing()) {
				logoutDialog.setSureListener(logoutListener);
				logoutDialog.display();
				logoutDialog.setTipText(R.string.str_logoff_notice);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rerun on every resume, so coming back from LoginActivity or any other change to login
		// state updates the logout button.
		updateLogoutVisibility();
	}
}
