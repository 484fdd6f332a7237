/*
 * Lists the signed-in account's system messages, kept in SysMessageCache and shared with
 * MessageAdapter through the messages list. init shows cached messages first. If message push is
 * enabled and connection info for an access point is cached, it posts a request, and
 * messageListener saves the reply to the cache, reloads the list and calls refreshViews. Edit mode
 * works through each SysMessage's isSel flag, set by item taps or select-all, and delete removes
 * the flagged messages from the cache and then from the list. Leaving the screen always passes
 * through onBackPressed, which starts MainActivity if it is not running.
 */
package com.mellerex.freewifi.activitys.mine.more;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.MainActivity;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.adapter.MessageAdapter;
import com.mellerex.freewifi.database.SysMessageCache;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.msg.SysMessage;
import com.mellerex.freewifi.models.requestmodel.MessageRequest;
import com.mellerex.freewifi.models.responsemodels.MessageResp;
import com.mellerex.freewifi.models.ssid.IdentifySSID;
import com.mellerex.freewifi.models.ssid.SSIDModelApp;
import com.mellerex.freewifi.util.ActivityStack;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.SharedPrefsStore;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.views.listview.OnListViewListener;
import com.mellerex.freewifi.views.listview.XListView;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_message)
public class MessageAct extends BaseActivity {
	// 消息列表控件
	@ViewInject(R.id.lv_messagelist)
	XListView messageListView;
	// 消息列表适配器
	MessageAdapter messageAdapter;
	
	@ViewInject(R.id.title_bar_left) private TextView titleBarLeft;
	
    private Drawable backDrawable;
	// 消息编辑控件
	@ViewInject(R.id.tv_edit)
	private TextView editButton = null;
	// 全选按钮
	@ViewInject(R.id.tv_selectall)
	private TextView selectAllButton = null;
	// 删除按钮
	@ViewInject(R.id.btn_del)
	private TextView deleteButton = null;
	
	// 无消息布局
	@ViewInject(R.id.layout_nodata)
	private View noDataLayout = null;
	
	// 有消息布局
	@ViewInject(R.id.lay_data)
	private View dataLayout = null;
	
	// 消息列表数据
	List<SysMessage> messages = new ArrayList<SysMessage>();
	// 是否编辑状态
	boolean editMode = false;
	// 是否已经全选
	private boolean allSelected = false;
	// shared preference
	private SharedPrefsStore prefs = null;
	
	// 从缓存中加载消息
	final int loadLocalMessages() {
		final LoginInfo account = CommonUtils.loadLoginInfo(mActivity);
		int msgCount = 0;
		if (null != account) {
			List<SysMessage> msgs = SysMessageCache.getInstance().queryMessages(account.account);
			// A null or empty query result leaves the current list untouched and returns 0, so
			// earlier entries remain displayed.
			if (null != msgs && msgs.size() > 0) {
				messages.clear();
				messages.addAll(msgs);
				msgCount = messages.size();
			}
		}
		return msgCount;
	}
	
	// 获取消息列表
	private ESNetworkListener<MessageResp> messageListener = new ESNetworkListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			// 停止刷新动画
			messageListView.stopRefresh();
			// Views are refreshed even on failure so the empty or data layout matches the current
			// list; init also calls this with null when no access point info is cached.
			refreshViews();
		}

		@Override
		public void onResponse(Object response) {
			// 停止刷新动画
			MessageResp resp = (MessageResp) response;
			messageListView.stopRefresh();
			// With a null reply or non-zero rcd, only the refresh animation stops and the list is
			// left as it was.
			if (null != resp && resp.rcd == 0) {
				//获取登录信息
				final LoginInfo account = CommonUtils.loadLoginInfo(mActivity);
				if (null != account) {
					// The list is rebuilt from the cache instead of from resp.data. Without a
					// signed-in account nothing is saved, and the reload leaves the list
					// unchanged.
					SysMessageCache.getInstance().saveMessages(resp.data, account.account);
				}
				loadLocalMessages();
				refreshViews();
			}
			
		}
	};
	
	// 刷新更多监听器
	private OnListViewListener listViewListener = new OnListViewListener() {
		// 刷新和加载更多均不处理
		@Override
		public void onRefresh() {

		}
		@Override
		public void onLoadMore() {
		}
	};
	
	// listview item click listener
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表头部占用一个位置
			int listIndex = position - 1;
			if (listIndex >= 0 && listIndex < messages.size()) {
				if (editMode) {
					final boolean newSelState = !messages.get(listIndex).isSel;
					// 设置选中状态
					messages.get(listIndex).isSel = newSelState;
					messageAdapter.notifyDataSetChanged();
				} else {
					// 跳到详细界面
					Intent intent = new Intent(mActivity, MessageDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("SYSTEMMESSAGE", messages.get(listIndex));
					intent.putExtras(bundle);
					startActivity(intent);
					// 设置已读
					messages.get(listIndex).isRead = 1;
					refreshViews();
				}
			}
		}
	};
	
	// 是否接受消息
		private boolean acceptMsg = true;
	
	// 初始化界面
	@Override
	public void init() {
 	    backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
	    backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
	    titleBarLeft.setCompoundDrawablePadding(12);
	    titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);
		titleBarLeft.setText(this.mActivity.getResources().getString(R.string.str_message_list));
		
		prefs = new SharedPrefsStore(mActivity, "sharepre_wifi");
		// 取消通知
		NotificationManager notiManager = (NotificationManager) 
				mActivity.getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification posted with id 0, so opening the list clears it.
		notiManager.cancel(0);
		// 从缓存读取最新消息
		int msgCount = loadLocalMessages();
		// 设置列表内容
		messageAdapter = new MessageAdapter(mActivity,messages);
		messageListView.setAdapter(messageAdapter);
		// Pull-to-refresh and load-more are disabled whatever the push setting, so the list
		// changes only through init's request.
		messageListView.setPullRefreshEnable(false);
		
		// 取消加载更多(当前消息列表显示最新消息，无加载更多)
		messageListView.setPullLoadEnable(false);
		// 设置事件监听
		messageListView.setOnListViewListener(listViewListener);
		// 添加事件监听
		messageListView.setOnItemClickListener(itemClickListener);
        //判断是否接受消息中心推送
		acceptMsg = new SharedPrefsStore(mActivity, "settings").getBoolean("acceptMsg");
		if (acceptMsg) {
			messageListView.stopRefresh();
		} else {
			messageListView.stopRefresh();
			messageListView.setPullRefreshEnable(false);
			messageListView.setPullLoadEnable(false);
	    }

          // 刷新界面
          if (msgCount > 0) {
	         refreshViews();
	      }
          //接受消息时查询消息列表数据
		if (acceptMsg) {
			// 从网络获取消息列表
			final LoginInfo account = CommonUtils.loadLoginInfo(getApplicationContext());
			// 获得缓存的识别码
			final IdentifySSID cachedSSID = prefs.getObject(
					"connectApInfo", IdentifySSID.class);
			// Without cached access point info no request is sent; the error callback is invoked
			// directly so the refresh stops and the views update.
			if (null == cachedSSID) {
				messageListener.onErrorResponse(null);
			} else {
				final WifiHelper wifiHelper = WifiHelper.getInstance();
				final WifiInfo wifiInfo = wifiHelper.getCurrentWifiInfo();
				// request.ssid is filled only when the current SSID and BSSID match a cached
				// access point, and token only when signed in; otherwise those fields stay unset.
				SSIDModelApp currentApInfo = cachedSSID.isExistAP(wifiInfo.getSSID(),
						wifiInfo.getBSSID());
				MessageRequest request = new MessageRequest();
				if (null != currentApInfo) {
					request.ssid = currentApInfo.id;
				}
				if (null != account) {
					request.token = account.token;
				}

				Log.d("LOG", "======" + request.ssid);

				String url = "http://freewifi.example:8080/freewifiapi/message/getMessageList";
				ESWebAccess.post(url, request.toString(), messageListener, MessageResp.class);
			}
			
		} else {
			// 停止刷新动画
			messageListView.stopRefresh();
		}
		

	}
	
	/**
	 * Changes only the flags; callers must notify the adapter for the change to show.
	 */
	private void setAllSelected(boolean selected) {
		final int listCount = messages.size();
		for (int listIndex = 0; listIndex < listCount; ++listIndex) {
			messages.get(listIndex).isSel = selected;
		}
	}
	
	// 刷新界面
	final void refreshViews() {
		// selectAllButton is hidden only when the list is empty; when messages exist, edit mode
		// controls its visibility.
		if (messages.size() <= 0) {// 没有消息
			editButton.setVisibility(View.INVISIBLE);
			selectAllButton.setVisibility(View.INVISIBLE);
			// 无消息界面可见
			noDataLayout.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.GONE);
		} else {// 有消息
			editButton.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.VISIBLE);
		}
		// 结束刷新
		messageAdapter.notifyDataSetChanged();
	}
	
	// 监听物理按键的监听方法
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only the key-down of back is taken, so back always goes through this class's
		// onBackPressed; every other event goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			onBackPressed();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	// 返回到主界面
	@Override
	public void onBackPressed() {
		if (!ActivityStack.isActivityRunning(MainActivity.class)) {
			startActivity(new Intent(mActivity, MainActivity.class));
		}
		super.onBackPressed();
	}
	
	@OnClick({R.id.title_bar_left,R.id.tv_edit, R.id.tv_selectall, R.id.btn_del})
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_bar_left:
			onBackPressed();
			break;
		// 编辑按钮
		case R.id.tv_edit: {
			// Leaving edit mode clears every selection, so checks hidden from view do not carry
			// over into the next edit session or a delete.
			editMode = !editMode;
			if (editMode) {
				// 显示编辑按钮
				deleteButton.setVisibility(View.VISIBLE);
				selectAllButton.setVisibility(View.VISIBLE);
				// 编辑按钮文字变为取消
				editButton.setText(R.string.str_msg_cancel);
				messageAdapter.setShowSelect(true);
			} else {
				// 隐藏编辑按钮
				selectAllButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				// 编辑按钮文字变为编辑
				editButton.setText(R.string.str_msg_editopt);
				
				setAllSelected(false);
				// 删除勾选
				messageAdapter.setShowSelect(false);
			}
			break;
		}
		case R.id.tv_selectall: {
			// Toggles a stored flag instead of inspecting the items, so successive taps alternate
			// between selecting all and clearing all.
			allSelected = !allSelected;
			
			setAllSelected(allSelected);
			messageAdapter.notifyDataSetChanged();
			break;
		}
		case R.id.btn_del: {
			// 删除选中的数据
			final LoginInfo account = CommonUtils.loadLoginInfo(mActivity);
			if (null != account) {
				// 需要被删除的消息
				List<SysMessage> delMessages = new ArrayList<SysMessage>();
				final int length = messages.size();
				for (int i = 0; i < length; ++i) {
					if (messages.get(i).isSel) {
						delMessages.add(messages.get(i));
					}
				}
				// With nothing flagged, a notice is shown and the cache is not touched.
				if (delMessages.size() <= 0){
					ToastUtils.showToast(mActivity, R.string.str_msg_delnotice);
				} else {
					// 数据库中删除选中的消息
					final boolean result = SysMessageCache.getInstance()
							.deleteMessages(delMessages, account.account);
					// The list is pruned only when the cache delete reports success; refreshViews
					// runs either way.
					if (result) {
						// 删除消息
						for (int listIndex = messages.size() - 1; listIndex >= 0; -- listIndex) {
							if (messages.get(listIndex).isSel) {
								messages.remove(listIndex);
							}
						}
					}
					// 刷新界面
					refreshViews();
				}
			}
			break;
		}
		default: 
			;
		}
	}
}
