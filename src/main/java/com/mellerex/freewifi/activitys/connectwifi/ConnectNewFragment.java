/*
 * Runs the Wi-Fi list screen: an expandable list of partner, saved and scanned networks, a panel
 * for the network in use, and buttons to switch Wi-Fi, connect, re-authenticate or log off.
 * initView seeds group 0 with partner networks from a cached dictionary or built-in defaults, and
 * reloadList later rebuilds groupList from WifiHelper's classification under lock and prunes the
 * current network through removeSsid. connectToSet starts an OnlineLoginTask whose result reaches
 * onLoginResult through loginCallback, and that method sets the shared flags connecting, busy,
 * connectState and currentSet that the clicks and receivers read. Receivers and the EventBus are
 * registered in onCreate and released in onDestroy.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerex.ad.AdView;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.activitys.LoginActivity;
import com.mellerex.freewifi.activitys.WIFIMapActivity;
import com.mellerex.freewifi.activitys.WebViewActivity;
import com.mellerex.freewifi.activitys.baseactivitys.BaseFragment;
import com.mellerex.freewifi.activitys.net.NetWordInfoActivity;
import com.mellerex.freewifi.activitys.net.SecurityCheckActivity;
import com.mellerex.freewifi.adapter.ExpandableAdapter;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.models.Dictionary;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.FragmentCallback;
import com.mellerex.freewifi.models.authentication.OffLineReq;
import com.mellerex.freewifi.models.cert3A.AuthenticationReply;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.requestmodel.RequestParamsUtils;
import com.mellerex.freewifi.models.responsemodels.BaseResultApp;
import com.mellerex.freewifi.models.responsemodels.DictionaryResp;
import com.mellerex.freewifi.models.ssid.ChinaNetAnd114FreeErrorCode;
import com.mellerex.freewifi.models.ssid.NewSSIDSet;
import com.mellerex.freewifi.models.ssid.SSIDListModelAPPUpdate;
import com.mellerex.freewifi.models.ssid.SSIDListModelAllListAP;
import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.models.ssid.LorleZaErrorCode;
import com.mellerex.freewifi.models.ssid.SuccessConnSSID;
import com.mellerex.freewifi.network.ConnectivityCallback;
import com.mellerex.freewifi.network.ConnectivityCheckTask;
import com.mellerex.freewifi.network.HttpUtil;
import com.mellerex.freewifi.network.OnlineLoginTask;
import com.mellerex.freewifi.network.SsidScanTask;
import com.mellerex.freewifi.service.WIFIService;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.LoadingDialog;
import com.mellerex.freewifi.util.OnlineNotifier;
import com.mellerex.freewifi.util.StatReporter;
import com.mellerex.freewifi.util.SuccessSsidStore;
import com.mellerex.freewifi.util.SureCancelDialog;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.views.BoolCallback;
import com.mellerex.freewifi.views.CircleView;
import com.mellerex.freewifi.views.ThumbView;
import com.mellerex.freewifi.views.WifiPwdDialog;
import com.mellerex.freewifi.views.expandableListview.IphoneTreeView;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.libs.cache.ESCacheUtils;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESResponseInfo;
import com.mellerex.libs.network.ESWebAccess;
import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.connection.SdkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 搜索wifi列表的界面
 */
@ContentView(R.layout.frag_connectnew)
public final class ConnectNewFragment extends BaseFragment {
	/** Reason of the connect requests (event 1000) that the Wi-Fi map and its popup post. */
	public static final String CONNECT_REASON = "HavingConnectStateFragment";
	/**
	 * Monitor held by getSsidSet, removeSsid and reloadList while they read or change groupList
	 * and cachedSsidList.
	 */
	private final Object[] lock = new Object[1];
	/**
	 * 专用于验证跳转的url
	 */
	private final String homeUrl = "http://www.baidu.com";
	private final int delayMillis = 1000;
	/*
	 * 组件声明
	 */
	@ViewInject(R.id.rlay_open_wifi)
	RelativeLayout openWifiLayout = null;
	@ViewInject(R.id.img_normal)
	private ImageView normalImage = null;
	@ViewInject(R.id.rlay_connected_wifi)
	private LinearLayout connectedLayout = null;
	@ViewInject(R.id.ll_pulldown)
	LinearLayout pulldownLayout = null;// 下拉箭头图标
	@ViewInject(R.id.iphone_tree_view)
	IphoneTreeView treeView;// 改写后的ExpandableListView
	@ViewInject(R.id.img_wifi_down_arrow)
	ImageView arrowImage = null;
	@ViewInject(R.id.tv_wifianme)
	private TextView wifiNameText = null;
	@ViewInject(R.id.img_signal)
	private ImageView signalImage = null;
	@ViewInject(R.id.tv_wifi_connecting)
	private TextView connectingText = null;
	@ViewInject(R.id.img_open_wifi)
	ImageView openWifiImage = null;
	@ViewInject(R.id.tv_toast)
	TextView toastText = null;
	@ViewInject(R.id.thumbview)
	private ThumbView thumbView;// 连接中的动画
	@ViewInject(R.id.viewwifistatenews)
	ViewWifiStateNews stateNewsView;
	@ViewInject(R.id.vr_redpacket)
	ViewRedPacket redPacketView;

	/*
	 * 数据源声明
	 */
	private OnlineLoginTask loginTask = null;
	/**
	 * Built in initView over groupList itself, so groupList must be changed in place and never
	 * reassigned.
	 */
	private ExpandableAdapter adapter;// 外部展开列表的适配器
	@ViewInject(R.id.viewmy_view)
	CircleView mainCircleView;// 连接下的按钮
	@ViewInject(R.id.tc_desopenwifi)
	TextView descText;// 底部描述
	/**
	 * These three receivers are created and registered in onCreate and unregistered in onDestroy
	 * only if non-null.
	 */
	private NetworkStateReceiver wifiStateReceiver = null;
	private WifiStateReceiver localReceiver = null;
	private ScreenStateReceiver screenReceiver = null;

	/**
	 * Group titles handed to the ExpandableAdapter in initView.
	 */
	private String[] tabNames = new String[] { "免费WiFi", "附近的WiFi" };// tab标题
	int pendingCount = 0;

	/**
	 * True from connectToSet until onLoginResult or stopLogin; while set, scanIfNeeded does
	 * nothing and onWifiChanged neither adopts a matched network nor changes the status text.
	 */
	boolean connecting = false;

	/**
	 * Built once in initView and passed with savedSsidList to classifyScanResults on every list
	 * rebuild.
	 */
	List<SSIDSet> partnerSsidList = null;// 合作商列表,显示在第0组
	/**
	 * Starts as a copy of the partner list; removeSsid takes the current network out of it.
	 */
	private List<SSIDSet> cachedSsidList = new ArrayList<SSIDSet>();// 缓存列表

	List<SSIDSet> savedSsidList = new ArrayList<SSIDSet>();// 已保存列表
	/**
	 * Group 0 holds partner networks after initView; reloadList refills it with clear and addAll
	 * so the adapter keeps seeing the same list.
	 */
	List<NewSSIDSet> groupList = new ArrayList<NewSSIDSet>();// 所有数据源
	/**
	 * currentSet drives the connected panel, signal icon and logoff; connectToSet sets both to the
	 * chosen network.
	 */
	SSIDSet currentSet = null, lastSet = null;

	private DisplayMetrics displayMetrics = new DisplayMetrics();
	LoadingDialog connectStateView = null;

	/**
	 * Becomes true only on a successful login (status 0); the disconnect button runs a logoff only
	 * while it is true.
	 */
	boolean busy = false;
	long connectTime = 0;// 连接状态开始时间
	/**
	 * -1000 means nothing to show (setConnectedVisible(false) resets to it), -1 follows any login
	 * result, 1 a successful one; the panel toggle needs more than -1000 and the info button
	 * treats 0 and above as online.
	 */
	int connectState = -1000;// 连接状态

	private FragmentCallback callback = null;

	boolean hidden = false;
	SureCancelDialog openDataDialog = null;// 开启移动网络弹窗
	SureCancelDialog otherWifiDialog = null;// Wifi切换弹窗
	/**
	 * Time of the last network check that scanIfNeeded actually started, used for its 5000 ms
	 * throttle.
	 */
	private long lastScanTime = 0;
	/**
	 * Guards startSsidScan; cleared by the scan's onFinish and by onStop.
	 */
	boolean scanning = false;
	SsidScanTask scanTask = null;
	WifiPwdDialog ssidDialog = null;// 输入密码的弹窗
	private int retryCount = 0;
	private ConnectivityCheckTask listScanTask = null;// 网络检测任务
	Handler handler = new ConnectHandler(this, this);// 异步执行的任务
	boolean firstLoad = true;
	/** Kept by ScreenStateReceiver; WifiStateReceiver skips list updates while it is set. */
	boolean screenOff = false;

	/**
	 * 没有wifi且没有可用网络时弹出开启移动网络的提示
	 * 
	 * @return 是否弹出了提示
	 */
	final boolean showOpenDataDialogIfOffline() {
		// The dialog appears only when mobile data is off and there is no connected active
		// network; otherwise it returns false without touching the dialog.
		if (!CommonUtils.isMobileDataEnabled()) {
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) WIFIApplication
					.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected())) {
				// A dialog already on screen is closed and then the same instance is shown again
				// with fresh text and buttons.
				if (openDataDialog != null && openDataDialog.isShowing()) {
					openDataDialog.dismiss();
				}
				openDataDialog.show();
				openDataDialog.hideTitle();
				openDataDialog.setSureTextColor(Color.parseColor("#2EB2FF"));
				openDataDialog.setTipText(R.string.str_open_data);
				openDataDialog.showButtons();
				openDataDialog.hideCancelButton();
				// Sure turns mobile data on (the settings open when that fails); either button
				// closes the dialog.
				openDataDialog.setSureListener(new EnableMobileDataListener(this));
				return true;
			}
		}
		return false;
	}

	/**
	 * 当前连接的wifi发生变化时更新界面
	 */
	final void onWifiChanged() {
		// Nothing happens when the connected SSID is one of the current set's partner names;
		// otherwise the panel is brought in line with whatever network is now connected.
		SSIDSet ssidSet = currentSet;
		WifiInfo wifiInfo = WifiHelper.getWifiInfo(activity);
		String ssid = CommonUtils.getSsid(wifiInfo);
		if (!(wifiInfo != null && ssidSet != null && ssidSet.isPartnerSSID(ssid))) {
			setThumbVisible(true);
			WifiInfo currentInfo = WifiHelper.getWifiInfo(activity);
			String currentSsid = CommonUtils.getSsid(currentInfo);
			// Looks up the connected SSID among the sets now in the list.
			SSIDSet matchedSet = WifiHelper.findSetByName(currentSsid, groupList);
			// Network not in the list: any login is stopped and a stand-alone set named after the
			// SSID becomes current, replaced by a child of a fresh classification whose name list
			// contains the SSID.
			if (matchedSet == null) {
				stopLogin();
				busy = false;
				stateNewsView.deactivate();
				SSIDSet otherSet = new SSIDSet();
				otherSet.ssidName = CommonUtils.getSsid(currentInfo);
				otherSet.ssidSetName = otherSet.ssidName;
				currentSet = otherSet;
				String ssidName = otherSet.ssidName;
				List<NewSSIDSet> newSSIDSets = WifiHelper.getInstance()
						.classifyScanResults(partnerSsidList, savedSsidList);
				int size = newSSIDSets.size();
				// No break, so the last match wins: if the SSID appears in groups 0 and 2, the
				// child from group 2 becomes currentSet.
				for (int i = 0; i < size; i++) {
					for (int j = 0; j < newSSIDSets.get(i).getSize(); j++) {
						SSIDSet child = newSSIDSets.get(i).getChild(j);
						if (child != null
								&& CommonUtils.isValueInList(child.ssidSetName, ssidName)) {
							currentSet = child;
						}
					}
				}
				currentSet.isOtherWifi = true;
				setThumbVisible(true);
				scanIfNeeded();
			} else if (!connecting) {
				stateNewsView.deactivate();
				currentSet = matchedSet;
				scanIfNeeded();
			}
			if (!connecting) {
				updateStatusText(0x01);
			}
			refreshSignal();
			// Takes the newly current network out of the visible list.
			removeSsid();
		}
	}

	/**
	 * 获取SSID对象
	 * 
	 * @param groupPos
	 * @param childPos
	 * @return
	 */
	final SSIDSet getSsidSet(int groupPos, int childPos) {
		// Positions must lie within groupList and that group's ssidSets; the read is done under
		// the same lock the list rebuilds use.
		synchronized (lock) {
			return groupList.get(groupPos).ssidSets.get(childPos);
		}
	}

	/**
	 * Status 0 to 3 picks the panel text and only 3 also shows the pull-down arrow; any other
	 * value leaves the text as it is.
	 */
	final void updateStatusText(int status) {
		switch (status) {
		case 0x00: // holding
			connectingText.setText(R.string.str_wifi_connecting);
			break;
		case 0x01:// 联网中
			connectingText.setText(R.string.str_check_network);
			break;
		case 0x02:// 未联网
			connectingText.setText(R.string.str_network_fail);
			break;
		case 0x03:// 已联网
			connectingText.setText(R.string.str_network_online);
			pulldownLayout.setVisibility(View.VISIBLE);// 显示展示列表的箭头
			break;
		}
	}

	/**
	 * 处理连接认证的结果
	 */
	final void onLoginResult(int statusCode, AuthenticationReply reply,
			ResultCode sdkResult,
			LorleZaErrorCode lorleZaErrorCode) {
		// Every result first ends the login and clears busy with connectState -1; only status 0
		// raises them again.
		setThumbVisible(false);
		connecting = false;
		busy = false;
		connectState = -1;
		switch (statusCode) {
		// Portal error: the reply's code is looked up in the error-code table, showing that text
		// on a hit and the default failure text on a miss; a null reply shows no toast.
		case -10001: {
			ChinaNetAnd114FreeErrorCode chinaNetErrorCode = new ChinaNetAnd114FreeErrorCode();
			if (reply != null) {
				if (chinaNetErrorCode.errorCode.get(reply.getErrorCode()) != null) {
					showToast(chinaNetErrorCode.errorCode.get(reply.getErrorCode()));
				} else {
					showToast(null);
				}
			}
			updateStatusText(0x02);
		}
			break;
		// SDK error: sdkResult is looked up in the given table the same way; a null table shows no
		// toast.
		case -10000:
			if (lorleZaErrorCode != null) {
				if (lorleZaErrorCode.errorCode.get(sdkResult) != null) {
					showToast(lorleZaErrorCode.errorCode.get(sdkResult));
				} else {
					showToast(null);
				}
			}
			updateStatusText(0x02);
			break;
		// Status -1000 only hides the panel when Wi-Fi has dropped and leaves the status text
		// unchanged.
		case -1000:
			if (!WifiHelper.isWifiConnected(activity)) {
				currentSet = null;
				setConnectedVisible(false);
			}
			break;
		// Connected but not online: the panel stays if Wi-Fi is still up, and a fixed toast text
		// is shown.
		case -5:
			if (!WifiHelper.isWifiConnected(activity)) {
				currentSet = null;
				setConnectedVisible(false);
			} else {
				stateNewsView.setState(currentSet.APType, connectState, connectTime);
				pulldownLayout.setVisibility(View.VISIBLE);
			}
			updateStatusText(0x02);
			ToastUtils.showToastText(activity,
					"\u8fde\u4e0awifi\u4f46\u662f\u4e0d\u80fd\u4e0a\u7f51");
			break;
		// Opens homeUrl in the web page with request 1003, so returning from it runs scanIfNeeded
		// through onActivityResult.
		case -4: {
			updateStatusText(0x02);
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("WebViewURL", homeUrl);
			intent.putExtra("kindname", AppConfig.authKindName);
			startActivityForResult(intent, 1003);
			if (!WifiHelper.isWifiConnected(activity)) {
				currentSet = null;
				setConnectedVisible(false);
				break;
			}
			stateNewsView.setState(currentSet.APType, connectState, connectTime);
			pulldownLayout.setVisibility(View.VISIBLE);
		}
			break;
		// Both show the default failure toast, but only -3 drops the current Wi-Fi connection
		// before the panel and list are refreshed.
		case -3:
		case -2: {
			showToast(null);
			updateStatusText(0x02);
			if (-3 == statusCode) {
				WifiHelper.getInstance().disconnectCurrent();
			}
			if (!WifiHelper.isWifiConnected(activity)) {
				currentSet = null;
				setConnectedVisible(false);
			} else {
				stateNewsView.setState(currentSet.APType, connectState, connectTime);
				pulldownLayout.setVisibility(View.VISIBLE);
			}
			reloadList();
			handler.sendEmptyMessage(-1001);
		}
			break;
		// Opens the login screen, then refreshes the panel and list like -2 and shows a fixed
		// toast text.
		case -1: {
			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			CommonUtils.startActivitySlide(activity, intent);
			updateStatusText(0x02);
			if (!WifiHelper.isWifiConnected(activity)) {
				currentSet = null;
				setConnectedVisible(false);
			} else {
				stateNewsView.setState(currentSet.APType, connectState, connectTime);
				pulldownLayout.setVisibility(View.VISIBLE);
			}
			reloadList();
			handler.sendEmptyMessage(-1001);
			ToastUtils.showToastText(activity,
					"\u767b\u5f55\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
		}
			break;
		// Success: busy and state 1 are set, the start time is kept for the panel, the online
		// notice is sent and WIFIService starts with PVLocation true.
		case 0: {
			busy = true;
			connectState = 1;
			updateStatusText(0x03);
			redPacketView.reload();
			StatReporter.onEventPV("0202140000");
			connectTime = System.currentTimeMillis();
			new OnlineNotifier().notifyOnline();
			stateNewsView.setStateWithFlag(currentSet.APType, connectState,
					connectTime, currentSet.getShareType());
			pulldownLayout.setVisibility(View.VISIBLE);
			Intent intent = new Intent(activity, WIFIService.class);
			intent.putExtra("PVLocation", true);
			activity.startService(intent);
		}
			break;
		default:
			break;
		}
		// Whatever the status, the panel and arrow finally follow the real Wi-Fi connection, using
		// the connectState set above.
		if (WifiHelper.isWifiConnected(activity)) {
			stateNewsView.setState(currentSet.APType, connectState, connectTime);
			pulldownLayout.setVisibility(View.VISIBLE);
		} else {
			pulldownLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reuses the dialog built in initView, closing it first if it is already on screen.
	 */
	final void showOtherWifiDialog(final SSIDSet set) {
		if (otherWifiDialog != null && otherWifiDialog.isShowing()) {
			otherWifiDialog.dismiss();
		}
		otherWifiDialog.show();
		otherWifiDialog.setTipText(R.string.str_conn_other);
		otherWifiDialog.showButtons();
		// Either button closes the dialog; sure connects to the set.
		otherWifiDialog.setSureListener(new SwitchWifiListener(this, set));
	}

	final void showPasswordDialog(final SSIDSet set, boolean retry) {
		// A new dialog is built only when none is on screen, so a second call while it shows is
		// ignored; retry is passed on to showWithName.
		if (ssidDialog == null || !ssidDialog.isShowing()) {
			ssidDialog = new WifiPwdDialog(activity);
			// Confirming keeps the typed password on the set and connects with it.
			ssidDialog.setListener(new PasswordConfirmListener(this, set));
			ssidDialog.showWithName(set.ssidName, retry);
		}
	}

	final void connectToSet(SSIDSet set, boolean needLogout) {
		// 隐藏展示列表的箭头
		pulldownLayout.setVisibility(View.GONE);

		// Any earlier login task is stopped before a new one starts, so at most one task reports
		// back through loginCallback.
		stopLogin();
		// Nothing happens for a null set or when CommonUtils.requireLogin(activity, true) returns
		// false.
		if (CommonUtils.requireLogin(activity, true) && null != set) {
			currentSet = lastSet = set;
			connecting = true;
			LoginInfo loginInfo = CommonUtils.loadLoginInfo(activity);

			setConnectedVisible(true);
			updateStatusText(0x00);
			refreshSignal();
			// The flag is reset first so it reflects only this call: the re-authenticate buttons
			// pass true, the other callers false.
			currentSet.isNeedLogout = false;
			if (needLogout) {
				currentSet.isNeedLogout = true;
			}
			// Each attempt gets a fresh task; its result arrives at onLoginResult through
			// loginCallback.
			loginTask = new OnlineLoginTask(activity);
			loginTask.setLoginInfo(loginInfo);
			loginTask.setCallback(loginCallback);
			loginTask.execute(currentSet);
			toastText.setVisibility(View.GONE);
			setThumbVisible(true);
			// Rebuilding the list drops the chosen network from it through removeSsid.
			reloadList();
		}
	}

	/**
	 * A null message shows the default failure text; message 1005 is posted to the handler 3000 ms
	 * later.
	 */
	private void showToast(String msg) {
		toastText.setVisibility(View.VISIBLE);
		if (null != msg) {
			toastText.setText(msg);
		} else {
			toastText.setText(R.string.str_toast_connected_fail);
		}
		handler.sendEmptyMessageDelayed(1005, 3000);
	}

	final void setConnectedVisible(boolean visible) {
		if (visible) {
			connectedLayout.setVisibility(View.VISIBLE);
		} else {
			// Hiding also resets the state to -1000, which disables the panel toggle in onClick
			// until a new result arrives.
			connectState = -1000;// 把连接状态置空，以免下次出现
			connectedLayout.setVisibility(View.GONE);
			pulldownLayout.setVisibility(View.GONE);
			stateNewsView.deactivate();
		}
	}

	/**
	 * Forwards login results to onLoginResult.
	 */
	private ConnectivityCallback loginCallback = new LoginResultCallback(this);

	public static ConnectNewFragment newInstance() {
		ConnectNewFragment fragment = new ConnectNewFragment();
		return fragment;
	}

	/**
	 * Showing also restarts the animation; hiding only removes it from view.
	 */
	final void setThumbVisible(boolean visible) {
		if (visible) {
			thumbView.setVisibility(View.VISIBLE);
			thumbView.start();
		} else {
			thumbView.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the scanned level unless the connected SSID is among the set's names, then the live
	 * RSSI; a set whose level is 4 after toSignalLevel gets the full icon, and values outside 0 to
	 * 4 keep the old icon.
	 */
	final void refreshSignal() {
		if (null != currentSet) {
			int signalLevel = currentSet.signalLevel;
			WifiInfo wifiInfo = WifiHelper.getWifiInfo(activity);
			if (CommonUtils.isValueInList(currentSet.ssidSetName,
					CommonUtils.trimSsidQuotes(wifiInfo.getSSID()))) {
				signalLevel = wifiInfo.getRssi(); // 两者ssid相同可以取真实的信号强度
			}

			// Any call with a current network makes the panel visible, even right after it was
			// hidden.
			setConnectedVisible(true);
			wifiNameText.setText(currentSet.ssidName);
			switch (WifiHelper.toSignalLevel(signalLevel)) {
			case 0: {
				signalImage.setImageResource(R.drawable.wifi_nosignal);
			}
				break;
			case 1: {
				signalImage.setImageResource(R.drawable.wifi_signal_one);
			}
				break;
			case 2: {
				signalImage.setImageResource(R.drawable.wifi_signal_two);
			}
				break;
			case 3: {
				signalImage.setImageResource(R.drawable.wifi_signal_three);
			}
				break;
			case 4: {
				signalImage.setImageResource(R.drawable.wifi_signal_full);
			}
				break;
			}
		}
	}

	/**
	 * Drops the current network by exact ssidName from the cache and from each group, removing
	 * only the last match in each list because the scans run from the end and break.
	 */
	final void removeSsid() {
		List<SSIDSet> scanList = cachedSsidList;
		SSIDSet ssidSet = currentSet;
		if (null != ssidSet && null != scanList) {
			synchronized (lock) {
				for (int i = scanList.size() - 1; i >= 0; i--) {
					SSIDSet set = scanList.get(i);
					if (ssidSet.ssidName.equals(set.ssidName)) {
						scanList.remove(i);
						break;
					}
				}
			}
		}

		List<NewSSIDSet> newSSIDSets = groupList;
		SSIDSet set = currentSet;
		synchronized (lock) {
			if (null != set) {

				for (int i = newSSIDSets.size() - 1; i >= 0; i--) {
					for (int j = newSSIDSets.get(i).ssidSets.size() - 1; j >= 0; j--) {
						SSIDSet child = newSSIDSets.get(i).ssidSets.get(j);
						if (set.ssidName.equals(child.ssidName)) {
							newSSIDSets.get(i).ssidSets.remove(j);
							break;
						}
					}

				}

			}
			// Empty groups are then removed: if group 0 held only the current partner network,
			// group 0 disappears and the groups after it move up.
			for (int i = newSSIDSets.size() - 1; i >= 0; i--) {
				if (newSSIDSets.get(i).ssidSets.size() <= 0) {
					newSSIDSets.remove(i);
				}
			}
		}

		// Both the fragment's adapter and the tree's own adapter are notified before every
		// remaining group is expanded.
		adapter.notifyDataSetChanged();// 刷新ListView
		BaseExpandableListAdapter treeAdapter = (BaseExpandableListAdapter) treeView
				.getExpandableListAdapter();
		treeAdapter.notifyDataSetChanged();

		// 展开列表
		int groupCount = groupList.size();
		for (int i = 0; i < groupCount; i++) {
			treeView.expandGroup(i);
		}
	}

	/**
	 * Ends the online session on the screen: the login stops and no network is current any more.
	 */
	final void stopBusyTask() {
		// Unlike the disconnect button this leaves the Wi-Fi connection and the panel as they are.
		stopLogin();
		busy = false;
		currentSet = null;
	}

	/**
	 * A connect request from the map (event 1000 with CONNECT_REASON): the hotspot of its APs is handled
	 * as a tap on its row in the list.
	 */
	public final void onEventMainThread(EventModel event) {
		// Ignores every event except type 1000 with CONNECT_REASON and a bundle; EventBus delivers
		// it on the main thread because onCreate registers this fragment.
		if (1000 != event.optType || !CONNECT_REASON.equals(event.reason) || null == event.bundle) {
			return;
		}
		SSIDListModelAllListAP aps = (SSIDListModelAllListAP) event.bundle.getSerializable("SSID_AP");
		if (null == aps || null == aps.data || aps.data.isEmpty()) {
			return;
		}
		// Only the first AP's ssidName is used; the matching set's group and child positions are
		// found and handled as a tap on that row, and nothing happens if it is not listed.
		SSIDSet set = WifiHelper.findSetByName(aps.data.get(0).ssidName, groupList);
		for (int i = 0; null != set && i < groupList.size(); i++) {
			int j = groupList.get(i).ssidSets.indexOf(set);
			if (j >= 0) {
				new SsidChildClickListener(this).onChildClick(treeView, null, i, j, 0);
				return;
			}
		}
	}

	/**
	 * Stops the task but keeps currentSet and busy as they are.
	 */
	final void stopLogin() {
		if (null != loginTask) {
			loginTask.stop();
		}
		connecting = false;
		setThumbVisible(false);
	}

	/**
	 * Classification runs outside the lock; only the swap into groupList is guarded.
	 */
	final void reloadList() {
		WifiHelper wifiHelper = WifiHelper.getInstance();

		List<NewSSIDSet> newSSIDSets = wifiHelper.classifyScanResults(
				partnerSsidList, savedSsidList);
		synchronized (lock) {
			groupList.clear();
			groupList.addAll(newSSIDSets);
		}

		// The order matters: the current network is pruned before the signal and header refresh
		// read the list.
		removeSsid();

		refreshSignal();
		treeView.refreshHeaderView();
		treeView.onRefreshComplete();
	}

	final void scanIfNeeded() {
		if (!connecting) {
			// Throttled to one check per 5000 ms: calls at 0, 3000 and 5001 ms start checks at 0
			// and 5001 only.
			if (5000L < (System.currentTimeMillis() - lastScanTime)) {
				lastScanTime = System.currentTimeMillis();

				// A pending earlier check is cancelled so only the newest result is reported.
				if (null != listScanTask) {
					listScanTask.cancel(true);
				}
				listScanTask = new ConnectivityCheckTask();
				listScanTask.setCallback(new ConnectivityCallback() {

					@Override
					public void onCheckFinished(com.mellerex.freewifi.models.ssid.CallbackResult result) {
						// The result shows as online or not (messages 1003/1004).
						new ConnectivityResultCallback(ConnectNewFragment.this).onCheckFinished(result);
						// 检测完成后重新扫描wifi列表
						startSsidScan();
					}
				});
				listScanTask.execute();

			}
		}
	}

	/**
	 * 已连上wifi时按登录状态重新认证
	 */
	final void reauthorizeCurrent() {
		// Needs a current set and an active Wi-Fi connection; without a login only the failure
		// text and panel are shown, otherwise the set is connected again.
		if (currentSet != null && WifiHelper.isWifiConnected(activity)) {
			if (!CommonUtils.requireLogin(activity, false)) {
				updateStatusText(0x02);
				stateNewsView.setStateWithFlag(currentSet.APType, connectState,
						connectTime, currentSet.getShareType());
			} else {
				connectToSet(currentSet, false);
			}
		}
	}

	final void startSsidScan() {
		// A scan already running makes this a no-op; its onFinish clears the flag and rebuilds the
		// list.
		if (!scanning) {
			if (null != scanTask) {
				scanTask.cancel(true);
			}
			scanning = true;
			scanTask = new SsidScanTask();
			scanTask.setCallback(new SsidScanTask.Callback() {

				@Override
				public void onFinish() {
					scanning = false;
					reloadList();
				}
			});
			scanTask.execute();
		}
	}

	/**
	 * Builds the partner list, the adapter and listeners, then the first list and the Wi-Fi switch
	 * state; the injected views must exist before it runs.
	 */
	@Override
	public final void initView() {
		StatReporter.onEventPV("0200000000");
		redPacketView.setActivity(activity);
		openDataDialog = new SureCancelDialog(activity);
		otherWifiDialog = new SureCancelDialog(activity);
		connectStateView = new LoadingDialog(activity);
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		stateNewsView.setDrawerCallback(viewStateListener);

		// 从缓存读取合作商列表,没有缓存时使用默认数据
		List<SSIDSet> partnerList = new ArrayList<SSIDSet>();
		List<Dictionary> dictionaries = new ArrayList<Dictionary>();
		DictionaryResp dictionaryResp = ESCacheUtils.getInstance()
				.getSharePreference(activity, AppConfig.partnerCodeKey,
						DictionaryResp.class);
		if (dictionaryResp != null && dictionaryResp.data != null) {
			dictionaries.addAll(dictionaryResp.data);
		}
		if (dictionaries.size() <= 0) {
			Dictionary dictionary = new Dictionary();
			dictionary.codea = "http://www.baidu.com";
			dictionary.codeb = "114 Free|114Free|114free|114 free|114-Free|114_free";
			dictionary.codec = "114 Free";
			dictionary.coded = "0";
			dictionary.comments = "\u5408\u4f5c\u5546\u7c7b\u578b:codea\u4e3a\u9a8c\u8bc1\u8df3\u8f6c\u7684url;";
			dictionary.pkey = "0";
			dictionary.pname = "114";
			dictionary.sortby = 1;
			dictionary.stype = "PARTNER_TYPE";
			dictionaries.add(dictionary);
			Dictionary chinaNetDictionary = new Dictionary();
			chinaNetDictionary.codea = "http://www.baidu.com";
			chinaNetDictionary.codeb = "ChinaNet";
			chinaNetDictionary.codec = "ChinaNet";
			chinaNetDictionary.coded = "1";
			chinaNetDictionary.comments = "\u5408\u4f5c\u5546\u7c7b\u578b:codea\u4e3a\u9a8c\u8bc1\u8df3\u8f6c\u7684url;";
			chinaNetDictionary.pkey = "2";
			chinaNetDictionary.pname = "ChinaNet";
			chinaNetDictionary.sortby = 3;
			chinaNetDictionary.stype = "PARTNER_TYPE";
			Dictionary aWifiDictionary = new Dictionary();
			aWifiDictionary.codea = "http://www.baidu.com";
			aWifiDictionary.codeb = "AWiFi|aWiFi|awifi";
			aWifiDictionary.codec = "aWiFi";
			aWifiDictionary.coded = "0";
			aWifiDictionary.comments = "\u5408\u4f5c\u5546\u7c7b\u578b:codea\u4e3a\u9a8c\u8bc1\u8df3\u8f6c\u7684url;";
			aWifiDictionary.pkey = "0";
			aWifiDictionary.pname = "aWiFi";
			aWifiDictionary.sortby = 1;
			aWifiDictionary.stype = "PARTNER_TYPE";
			dictionaries.add(aWifiDictionary);
			dictionaries.add(chinaNetDictionary);
		}
		int dictionaryCount = dictionaries.size();
		for (int i = 0; i < dictionaryCount; i++) {
			Dictionary dictionary = dictionaries.get(i);
			// codec becomes the shown name, codeb the list of alternative names separated by a
			// bar, coded the way of authentication, and pkey the partner id, distance and login
			// type.
			SSIDSet set = new SSIDSet();
			set.ssidName = dictionary.codec;
			// A pkey that is not an integer makes Integer.valueOf throw NumberFormatException
			// here.
			set.partnerId = Integer.valueOf(dictionary.pkey);
			set.distance = dictionary.pkey;
			set.ssidSetName = dictionary.codeb;
			set.loginType = Integer.valueOf(dictionary.pkey);
			set.authenticationWay = dictionary.coded;
			partnerList.add(set);
		}
		this.partnerSsidList = partnerList;
		// The partner list seeds the cache and a single group of type 0 before the adapter is
		// built.
		this.cachedSsidList.addAll(this.partnerSsidList);
		this.groupList.clear();
		NewSSIDSet newSSIDSet = new NewSSIDSet();
		newSSIDSet.ssidSets.addAll(this.partnerSsidList);
		newSSIDSet.type = 0;
		this.groupList.add(newSSIDSet);

		adapter = new ExpandableAdapter(activity, treeView, tabNames,
				groupList);
		View headView = LayoutInflater.from(activity).inflate(
				R.layout.fragment_wifi_head_view, treeView, false);
		treeView.setHeaderView(headView);

		treeView.setGroupIndicator(null);
		treeView.setAdapter(adapter);
		/*
		 * 设置下拉刷新
		 */
		treeView.setOnRefreshListener(new PullRefreshListener(this));
		treeView.setOnChildClickListener(new SsidChildClickListener(this));
		// Hiding first leaves the panel visible only when refreshSignal finds a current network.
		setConnectedVisible(false);
		refreshSignal();
		reloadList();

		setThumbVisible(false);
		WifiHelper.startScan();
		//初始化判断WIFI
		if (WifiHelper.getInstance().isWifiEnabled()) {
			openWifiImage.setBackgroundResource(R.drawable.open_wifi);
			openWifiImage.setTag(true);
		} else {
			openWifiImage.setBackgroundResource(R.drawable.close_wifi);
			openWifiImage.setTag(false);
		}
	}

	private BoolCallback viewStateListener = new BoolCallback() {
		/**
		 * 侧滑界面状态回调接口 收起侧滑 和 展开侧滑
		 */
		@Override
		public void onResult(boolean result) {
			// Logs the drawer state, then passes it to arrowListener.
			if (result) {
				StatReporter.onEventPV("0202140000");
			} else {
				StatReporter.onEventPV("0202140001");
			}
			arrowListener.onResult(result);
		}
	};

	/** Hides the pull-down arrow while the drawer is open. */
	private BoolCallback arrowListener = new ArrowVisibilityCallback(this);

	public final void setCallback(FragmentCallback callback) {
		this.callback = callback;
	}

	/**
	 * Request 1003 comes from the web page opened for status -4; returning from it checks the
	 * network again.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1003:
			scanIfNeeded();
		default:
			break;
		}
	}

	@OnClick({ R.id.rlay_open_wifi, R.id.viewmy_view,
			R.id.rlay_connected_wifi, R.id.lay_security_check,
			R.id.lay_wifi_network_info, R.id.btn_cancel_ap,
			R.id.btn_state_success, R.id.btn_reauthor, R.id.btn_reset_time,
			R.id.ll_open_wifi, R.id.ll_intobigmap })
	public final void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Opens the map screen.
		case R.id.ll_intobigmap: {
			StatReporter.onEventPV("0201000000");
			intent = new Intent();
			intent.setClass(activity, WIFIMapActivity.class);
			CommonUtils.startActivitySlide(activity, intent);
		}
			break;
		case R.id.rlay_open_wifi: {
			mainCircleView.setRotating(true);
			mainCircleView.invalidate();
			descText.setText(R.string.str_des_open_connect_wifi);

			WifiHelper.getInstance().setWifiEnabled(true);
		}
			break;
		// Like the open-Wi-Fi row but also posts message 1006 after 2000 ms.
		case R.id.viewmy_view: {
			mainCircleView.setRotating(true);
			mainCircleView.invalidate();
			descText.setText(R.string.str_des_open_connect_wifi);
			WifiHelper.getInstance().setWifiEnabled(true);
			//loading效果
			handler.sendEmptyMessageDelayed(1006, 2000);
		}
			break;
		case R.id.rlay_connected_wifi: {
			// The panel toggles only once a login result exists and no login is running.
			if (-1000 < connectState && !connecting) {
				if (stateNewsView.isActive()) {
					stateNewsView.deactivate();
				} else {
					stateNewsView.setStateWithFlag(
							currentSet.APType, connectState,
							connectTime, currentSet.getShareType());
				}
			}
		}
			break;
		case R.id.lay_security_check:// 安全检查
		{

			intent = new Intent(activity, SecurityCheckActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("securityintent", currentSet);
			intent.putExtras(bundle);
			CommonUtils.startActivitySlide(activity, intent);
		}
			break;
		case R.id.lay_wifi_network_info:// 网络信息
			intent = new Intent(activity, NetWordInfoActivity.class);
			CommonUtils.startActivitySlide(activity, intent);
			break;
		// Disconnect: while online the stored record of the last successful connection decides the
		// logoff; without a record, or when not online, Wi-Fi is simply dropped and the panel
		// hidden.
		case R.id.btn_cancel_ap:// 断开连接
			stateNewsView.deactivate();
			StatReporter.onEventPV("0202130000");
			if (null != loginTask) {
				loginTask.stop();
			}
			setThumbVisible(false);
			if (busy) {
				StatReporter.onEventPV("0202110000");
				SuccessConnSSID successConnSSID = SuccessSsidStore
						.loadSuccessSsid();
				setThumbVisible(false);
				if (null == successConnSSID) {
					busy = false;
					currentSet = null;
					WifiHelper.getInstance().disconnectCurrent();
					setConnectedVisible(false);
					refreshSignal();
					reloadList();
					setThumbVisible(false);
				} else {
					// 根据类型不同做对应的下线验证逻辑
					switch (successConnSSID.connectWiFiKind) {
					// Kind 1 with way "0" logs off through the 3A request with offLineListener;
					// other ways send a partner logout with the saved token, and with no login
					// info the switch is left without clearing the record.
					case 0x01: {
						if (successConnSSID.authenticationWay.equals("0")) {
							connectStateView.showDialog();

							String loginName = successConnSSID.loginName;
							String loginPwd = successConnSSID.loginPWD;
							String logoffUrl = successConnSSID.logoffURL;
							String acIp = successConnSSID.ACIP;
							String clientIP = successConnSSID.userIP;

							ESWebAccess
									.accessNet(RequestParamsUtils.getInstance()
											.getLogin3AParams(-1, logoffUrl,
													loginName, loginPwd,
													clientIP, acIp,
													offLineListener));
						} else {
							LoginInfo loginInfo = CommonUtils
									.loadLoginInfo(activity);
							if (null == loginInfo) {
								break;
							}
							OffLineReq offLineReq = new OffLineReq();
							offLineReq.clientIp = successConnSSID.userIP;
							offLineReq.partner = String
									.valueOf(successConnSSID.partnerId);
							offLineReq.token = loginInfo.token;
							offLineReq.wlanUserIp = successConnSSID.userIP;
							HttpUtil.logout(offLineReq.toString(),
									offLineResultListener,
									BaseResultApp.class);
						}
						// The record is cleared right after the logoff request is sent, not when
						// its reply comes back.
						SuccessSsidStore.clearSuccessSsid();
					}
						break;
					// Kind 2 logs off through the SDK keyed by the SSID; only on success is the
					// record cleared and Wi-Fi dropped, otherwise the result code is shown.
					case 0x02:// 梦享WiFi下线
					{
						JSONObject params = new JSONObject();
						try {
							params.put("SSID", successConnSSID.ssid);
						} catch (JSONException e) {
						}
						ResultCode resultCode = SdkManager.getInstance().logout(params);
						if (ResultCode.Success == resultCode) {
							SuccessSsidStore.clearSuccessSsid();
							busy = false;
							currentSet = null;
							WifiHelper.getInstance().disconnectCurrent();
							setConnectedVisible(false);
							reloadList();
						} else {
							ToastUtils.showToastText(activity, "梦享wifi下线失败  ="
									+ resultCode);
						}

					}
					}
				}
			} else {
				WifiHelper.getInstance().disconnectCurrent();
				busy = false;
				connecting = false;
				currentSet = null;
				setConnectedVisible(false);
				reloadList();
			}
			break;
		case R.id.ll_open_wifi:// 打开关闭WIFI
		{
			// A missing tag leaves the switch untouched.
			Object object = openWifiImage.getTag();
			if (object != null) {
				boolean isOpen = (Boolean) object;
				if (isOpen) {
					WifiHelper.getInstance().setWifiEnabled(false);
					openWifiImage.setBackgroundResource(R.drawable.close_wifi);
					openWifiImage.setTag(false);
					stopLogin();
				} else {
					WifiHelper.getInstance().setWifiEnabled(true);
					openWifiImage.setBackgroundResource(R.drawable.open_wifi);
					openWifiImage.setTag(true);
					mainCircleView.setRotating(true);
					mainCircleView.invalidate();
					descText.setText(R.string.str_des_open_connect_wifi);
					WifiHelper.getInstance().setWifiEnabled(true);
				}
			}

		}
			break;
		case R.id.btn_state_success:// wifi信息按钮
			stateNewsView.setActive(false);
			StatReporter.onEventPV("0202150000");
			// Online states call go2OnLine on the callback; otherwise the saved configuration of
			// the current network is removed and the panel hidden.
			if (connectState >= 0) {
				if (callback != null) {
					callback.go2OnLine();
				}
			} else {
				if (currentSet != null) {
					WifiHelper.getInstance().removeConfiguredNetwork(activity,
							currentSet.ssidName);
					currentSet = null;
				}
				setConnectedVisible(false);
			}
			break;
		// Both buttons reconnect the current network with needLogout set.
		case R.id.btn_reauthor: // 重新认证按钮
		case R.id.btn_reset_time:// 第三方认证
		{
			StatReporter.onEventPV("0202140001");
			stateNewsView.deactivate();
			StatReporter.onEventPV("0202100000");
			connectToSet(currentSet, true);
		}
			break;
		}
	}

	/**
	 * Registers for EventBus events and three receivers: local broadcasts for scan results,
	 * connects and user logout, and system broadcasts for Wi-Fi and screen state.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdView.setAdInitParams("YOUR_AD_APP_ID",
				"YOUR_AD_APP_SECRET");
		EventBus.getDefault().register(this);
		IntentFilter intentFilter = new IntentFilter(AppConfig.scanResultAction);
		intentFilter.addAction(AppConfig.connectWifiAction);
		intentFilter.addAction(AppConfig.logoutUserInfoAction);

		localReceiver = new WifiStateReceiver(this);
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				localReceiver, intentFilter);

		wifiStateReceiver = new NetworkStateReceiver(this);
		IntentFilter wifiIntentFilter = new IntentFilter();
		wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiIntentFilter
				.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		activity.registerReceiver(wifiStateReceiver, wifiIntentFilter);

		screenReceiver = new ScreenStateReceiver(this);
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		activity.registerReceiver(screenReceiver, screenFilter);
	}

	/**
	 * Releases everything onCreate registered and stops a running login.
	 */
	@Override
	public final void onDestroy() {
		if (null != localReceiver) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(
					localReceiver);
		}
		if (null != wifiStateReceiver) {
			activity.unregisterReceiver(wifiStateReceiver);
		}
		if (null != screenReceiver) {
			activity.unregisterReceiver(screenReceiver);
		}
		EventBus.getDefault().unregister(this);
		if (null != loginTask) {
			loginTask.stop();
		}
		super.onDestroy();
	}

	/**
	 * Becoming visible again triggers the throttled network check.
	 */
	@Override
	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!this.hidden) {
			scanIfNeeded();
		}
	}

	/**
	 * The nearby hotspots the map cached under "SSIDLIST" are passed to SavedSsidListener on each
	 * resume.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		hidden = false;
		// 地图按定位取到的附近热点（缓存"SSIDLIST"）作为合作商组网的AP列表
		SSIDListModelAPPUpdate nearby = ESCacheUtils.getInstance().getSharePreference(activity, "SSIDLIST",
				SSIDListModelAPPUpdate.class);
		if (nearby != null) {
			new SavedSsidListener(this).onSsidsLoaded(nearby.data);
		}
	}

	/**
	 * Cancels the scan and clears the flag so startSsidScan can run again after the fragment
	 * returns.
	 */
	@Override
	public final void onStop() {
		hidden = true;
		if (null != scanTask) {
			scanTask.cancel(true);
		}
		scanning = false;
		super.onStop();
	}

	/**
	 * 3A下线接口回调
	 */
	private ESNetworkListener offLineListener = new Logout3AListener(this);

	/** Reply to the partner logout (clientUser/logoutPortal). */
	private ESNetworkListener offLineResultListener = new PartnerLogoutListener(this);

}
