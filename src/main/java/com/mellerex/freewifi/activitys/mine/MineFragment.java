/*
 * Shows the user's account tab. Each time it resumes or is shown again, it posts message 1001 to
 * its own handler. The handler re-reads the saved login and shows either a login button or the
 * account name, plus an unread message badge. Taps open the login screen while no login is saved.
 * Otherwise they open the LuckdrawAct, MessageAct, SettingAct or AdviceBackAct screens, or only
 * record a stat event.
 */
package com.mellerex.freewifi.activitys.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.LoginActivity;
import com.mellerex.freewifi.activitys.baseactivitys.BaseFragment;
import com.mellerex.freewifi.activitys.mine.more.AdviceBackAct;
import com.mellerex.freewifi.activitys.mine.more.LuckdrawAct;
import com.mellerex.freewifi.activitys.mine.more.MessageAct;
import com.mellerex.freewifi.activitys.mine.more.SettingAct;
import com.mellerex.freewifi.database.SysMessageCache;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.StatReporter;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;

@ContentView(R.layout.fragment_mine_lay)
public class MineFragment extends BaseFragment {

	public static final String TAG = MineFragment.class.getSimpleName();

	@ViewInject(R.id.title_bar_title)
	private TextView titleBarTitle = null;

	@ViewInject(R.id.img_header)
	private ImageView headerImage = null;

	@ViewInject(R.id.tv_phone)
	TextView phoneText = null;
	
	@ViewInject(R.id.img_msg_notice)
	TextView msgNoticeText = null;

	public static MineFragment newInstance() {
		MineFragment fragment = new MineFragment();
		return fragment;
	}

	@Override
	public void initView() {
		StatReporter.onEventPV("0400000000");
		titleBarTitle.setText(R.string.column_mine);
	}

	/**
	 * Runs on the thread that created the fragment, so message 1001 updates the views from there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001: // refresh login state and unread message count
				// With no saved login, the phone text is styled as a login button; with a login,
				// it is styled as plain info that shows the account.
				LoginInfo loginInfo = CommonUtils.loadLoginInfo(activity);
				if (loginInfo == null) {
					phoneText.setTextAppearance(activity, R.style.style_btn_login);
					phoneText.setText(R.string.str_login);
					phoneText.setBackgroundResource(R.drawable.selector_btn_login_mineact);
				} else {
					phoneText.setTextAppearance(activity, R.style.style_userinfo);
					phoneText.setBackgroundColor(Color.TRANSPARENT);
					phoneText.setText(loginInfo.account);
				}
				
				// The login is loaded a second time here, so the badge reflects the same saved
				// state as the text above.
				LoginInfo account = CommonUtils.loadLoginInfo(activity);
				if (account == null) {
					msgNoticeText.setVisibility(View.GONE);
				} else {
					// The badge is hidden at zero and capped in its text: 7 unread shows "7", and
					// 150 unread shows "99+".
					int unread = SysMessageCache.getInstance().countUnread(account.account);
					if(unread == 0){
						msgNoticeText.setVisibility(View.GONE);
					} else {
						msgNoticeText.setVisibility(View.VISIBLE);
						if(unread > 99){
							msgNoticeText.setText("99+");
						} else {
							msgNoticeText.setText(unread+"");
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * One handler serves every tappable row; without a saved login, every one of them leads to
	 * LoginActivity instead.
	 */
	@OnClick({ R.id.img_header, R.id.tv_phone, R.id.ll_activity, R.id.ll_fscore_shop, R.id.ll_message, R.id.ll_set, R.id.ll__message_back })
	public void onClick(View v) {
		LoginInfo loginInfo = CommonUtils.loadLoginInfo(activity);
		if (loginInfo == null) {
			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			switch (v.getId()) {
			// Header and phone taps only record a stat event when the user is logged in.
			case R.id.img_header:
			case R.id.tv_phone:
				StatReporter.onEventPV("0401000001");
				break;
			case R.id.ll_activity: //抽奖
				Intent intent = new Intent(activity, LuckdrawAct.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			// The shop row only records a stat event and opens no screen.
			case R.id.ll_fscore_shop: //F分商城
				StatReporter.onEventPV("0404000000");
				break;
			case R.id.ll_message: //消息中心
				StatReporter.onEventPV("0402000000");
				Intent intent2 = new Intent(activity, MessageAct.class);
				activity.startActivity(intent2);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.ll_set: //设置
				StatReporter.onEventPV("0403000000");
				Intent intent3 = new Intent(activity, SettingAct.class);
				activity.startActivity(intent3);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.ll__message_back: //意见反馈
				StatReporter.onEventPV("0405000000");
				Intent intent4 = new Intent(activity, AdviceBackAct.class);
				activity.startActivity(intent4);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only becoming visible triggers a refresh; hiding does nothing.
		if (hidden) {
		} else {
			handler.removeCallbacks(null);
			handler.sendEmptyMessage(1001);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A refresh on resume covers coming back from login or from the message screen, where the
		// login state or unread count may have changed.
		handler.removeCallbacks(null);
		handler.sendEmptyMessage(1001);
	}
}
