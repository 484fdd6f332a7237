package com.mellerex.freewifi.activitys;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseFragmentActivity;
import com.mellerex.freewifi.activitys.connectwifi.ConnectNewFragment;
import com.mellerex.freewifi.activitys.infos.InfoMainFragment;
import com.mellerex.freewifi.activitys.mine.MineFragment;
import com.mellerex.freewifi.activitys.update.AppUpdateChecker;
import com.mellerex.freewifi.database.SysMessageCache;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.FragmentCallback;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.msg.SysMessage;
import com.mellerex.freewifi.service.WIFIService;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.FragmentSwitcher;
import com.mellerex.freewifi.util.MessageNoticeDialog;
import com.mellerex.freewifi.util.SharedPrefsStore;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(value = R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {
	public static String TAG = "MainActivity";

	@ViewInject(value = R.id.rgroup_bottom)
	RadioGroup bottomGroup = null;

	public FragmentSwitcher fragments = null;

	private long lastBackPressTime = 0;

	private Timer timer = null;

	private boolean forceUpdate = false;

	public final void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/**
	 * 消息信息，未读消息显示
	 */
	@ViewInject(value = R.id.img_msg_notice)
	ImageView msgNoticeView = null;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: {
					LoginInfo info = CommonUtils.loadLoginInfo(activity);
					if( info == null ){
						msgNoticeView.setVisibility(View.GONE);
					}
					else{
						int count = SysMessageCache.getInstance().countUnread(info.account);
						if( count == 0 ){
							msgNoticeView.setVisibility(View.GONE);
						}
						else{
							msgNoticeView.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public final void init() {
		if (timer != null) {
			timer.cancel();
		}
		// 定时更新
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1001);
			}
		}, 0, 1000);
		
		// 请求版本信息
		new AppUpdateChecker(activity).checkForUpdate();
		EventBus.getDefault().register(this);

		FragmentManager fm = getSupportFragmentManager();
		fragments = new FragmentSwitcher(fm);
		ConnectNewFragment fragment = ConnectNewFragment.newInstance();
		fragment.setCallback(fragmentCallback);
		fragments.addOrShow(fragment, "ConnectNewFrag");
		
		bottomGroup.setOnCheckedChangeListener(checkedListener);

		EventModel eventModel = new EventModel();
		eventModel.optType = 1013;
		EventBus.getDefault().post(eventModel);
		// 拉取字典数据：合作商类型、服务协议、栏目
		EventModel dictionaryEvent = new EventModel();
		dictionaryEvent.optType = 1010;
		EventBus.getDefault().post(dictionaryEvent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 10001 && RESULT_OK == resultCode){
			String kindname =  data.getExtras().getString("kindname");
			String WebViewURL = data.getExtras().getString("WebViewURL");
			CommonUtils.openWebViewOrLogin(activity, WebViewURL, kindname);
		}
	}

	FragmentCallback fragmentCallback = new FragmentCallback() {
		@Override
		public void go2OnLine() {
			bottomGroup.check(R.id.rbtn_advertisement);
		}
	};

	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbtn_conn_wifi:
				if (!fragments.hasFragment("ConnectNewFrag")) {
					ConnectNewFragment fragment = ConnectNewFragment.newInstance();
					fragment.setCallback(fragmentCallback);
					fragments.addOrShow(fragment, "ConnectNewFrag");
				}
				break;
			case R.id.rbtn_advertisement:
				if (!fragments.hasFragment(InfoMainFragment.TAG)) {
					InfoMainFragment fragment = InfoMainFragment.newInstance();
					fragment.markRefreshNeeded();
					fragments.addOrShow(fragment, InfoMainFragment.TAG);
				}
				else{
					if( fragments.findFragment(InfoMainFragment.TAG) != null ){
						((InfoMainFragment) fragments.findFragment(InfoMainFragment.TAG)).markRefreshNeeded();
					}
				}
				break;
			case R.id.rbtn_mine:
				if (!fragments.hasFragment(MineFragment.TAG)) {
					MineFragment fragment = MineFragment.newInstance();
					fragments.addOrShow(fragment, MineFragment.TAG);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = new Intent();
		intent.setClass(activity, WIFIService.class);
		this.startService(intent);
	}

	@Override
	public void onBackPressed() {
		if (forceUpdate) {
			return;
		}
		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			ToastUtils.showToast(activity, R.string.str_press_again_exit_app);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			EventModel eventModel = new EventModel();
			eventModel.optType = 1021;
			eventModel.reason = "1";
			EventBus.getDefault().post(eventModel);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// 停止定时更新，关闭后不再刷新未读消息
		if (timer != null) {
			timer.cancel();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onEventMainThread(EventModel eventModel) {
		switch (eventModel.optType) {
		case 1001: {
			Intent intent = new Intent();
			intent.setClass(activity, WIFIMapActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
			break;
		case 1022:
		{
				SharedPrefsStore saveState = new SharedPrefsStore(activity, "settings");
				boolean acceptRemoteMsg = saveState.getBoolean("acceptMsg");
				if( !acceptRemoteMsg )
					break;
				
				if (eventModel != null) {
					Bundle endBundle = eventModel.bundle;
					if (endBundle == null)
						break;
					SysMessage msg = (SysMessage) endBundle.getSerializable("SYSTEMMESSAGE");
					if (null != msg) {
						final MessageNoticeDialog messageNoticeDialog = new MessageNoticeDialog(activity);
						messageNoticeDialog.show();
						messageNoticeDialog.setMessage(msg);
						int unread = endBundle.getInt("SYSTEMMSG_NUMBER");
						messageNoticeDialog.setUnreadCount(unread);
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
