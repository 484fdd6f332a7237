/*
 * Shows Wi-Fi hotspots near the device both as map markers and as a selectable list, and the title
 * bar switches between the two views. Location events from EventBus trigger a POST of the
 * coordinates and a search radius. A successful response is cached in shared preferences, fills
 * the list on the first load, places markers and starts a 10-second timer that rebuilds the
 * markers from that cache. A separate 1-second timer polls the current Wi-Fi connection, and all
 * of its UI updates go through the handler on the main thread. The other methods rely on the map,
 * adapter, helpers and timers that init creates.
 */
package com.mellerex.freewifi.activitys;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.activitys.baseactivitys.BaseFragmentActivity;
import com.mellerex.freewifi.activitys.connectwifi.ConnectNewFragment;
import com.mellerex.freewifi.adapter.ConnectWiFiAdapter;
import com.mellerex.freewifi.adapter.OnSsidSelectListener;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.location.LocationModel;
import com.mellerex.freewifi.models.requestmodel.SsidRequest;
import com.mellerex.freewifi.models.ssid.SSIDListModelAPPUpdate;
import com.mellerex.freewifi.models.ssid.SSIDListModelAllListAP;
import com.mellerex.freewifi.models.ssid.SSIDListModelApp;
import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.service.WIFIService;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.MapMarkerManager;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.freewifi.util.SsidPopup;
import com.mellerex.freewifi.util.SsidSelectListener;
import com.mellerex.freewifi.util.StatReporter;
import com.mellerex.freewifi.util.SureCancelDialog;
import com.mellerex.freewifi.util.SureListener;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.views.LoadingProgressBar;
import com.mellerex.freewifi.views.listview.OnListViewListener;
import com.mellerex.freewifi.views.listview.XListView;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.libs.cache.ESCacheUtils;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 地图页面
 * 
 */
@ContentView(R.layout.activity_wifimap)
public class WIFIMapActivity extends BaseFragmentActivity {

	public static String TAG = "WIFIMapActivity";

	/**
	 * marker图标以及描述
	 */
	public static BitmapDescriptor markerFreeBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_free_logo);
	public static BitmapDescriptor markerChinanetBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_chinanet_logo);

	/**
	 * Static, so it is shared by every instance of this screen; requestSsidList sets it true and a
	 * pull-to-refresh sets it false.
	 */
	static boolean needsFreshLoad = true;

	@ViewInject(R.id.ll_queue)
	LinearLayout queueLayout;
	@ViewInject(R.id.rl_map)
	RelativeLayout mapLayout;
	@ViewInject(R.id.big_bmapView)
	MapView mapView;
	@ViewInject(R.id.lv_listview)
	XListView listView;
	@ViewInject(R.id.ll_nodata)
	LinearLayout noDataLayout;
	@ViewInject(R.id.title_bar_left)
	private TextView leftTitle;
	// 显示在TextView上边的图片
	private Drawable leftDrawable;
	@ViewInject(R.id.title_bar_right)
	private TextView rightTitle;
	private Drawable mapDrawable;

	@ViewInject(R.id.tv_wifi_descrition)
	TextView wifiDescription;
	@ViewInject(R.id.cl_loadingprogress)
	LoadingProgressBar loadingProgressBar;
	//正在加载
	@ViewInject(R.id.ll_loading)
	View loadingLayout;
	//無數據
	@ViewInject(R.id.layout_nodata)
	View noDataView;
	//沒有网络
	@ViewInject(R.id.layout_nonetword)
	View noNetworkView;

	//消息
	private final int msgUpdateList = 1001;
	/**
	 * Message codes handled by handler; msgConnected carries the polled WifiInfo in msg.obj, and
	 * the others carry no payload.
	 */
	private final int msgConnected = 1002;
	private final int msgDisconnected = 1003;
	private final int msgNetworkError = 1004;
	private final int msgNoData = 1005;
	private final int msgLoaded = 1007;

	/**
	 * 位置管理器
	 */
	private LocationManager locationManager;

	/**
	 * 适配器
	 */
	private ConnectWiFiAdapter ssidAdapter;

	/**
	 * ssidList为列表显示的数据,cachedList为定时刷新时的副本
	 */
	private List<SSIDSet> allSsids = new ArrayList<SSIDSet>();
	/**
	 * The adapter is built on this exact list object, so it must be changed in place
	 * (clear/addAll) and then notified, never reassigned.
	 */
	List<SSIDSet> ssidList = new ArrayList<SSIDSet>();
	/**
	 * Receives a copy of ssidList on each 10-second tick, because updateSsidList clears ssidList
	 * before refilling it.
	 */
	List<SSIDSet> cachedList = new ArrayList<SSIDSet>();
	/**
	 * 是否第一次刷新数据
	 */
	boolean firstLoad = true;

	/**
	 * 定义百度地图中的覆盖可显示的popwindowView
	 */
	private SsidPopup infoWindowHelper = null;

	/**
	 * 是否刷新ssidlist listview数据
	 */
	boolean fetchOnLocate = true;
	/**
	 * Starts true and becomes false after the first automatic popup, so refreshMarkers opens that
	 * popup at most once per screen instance.
	 */
	private boolean markerShown = true;

	//热点marker
	ArrayList<BitmapDescriptor> markerIcons = new ArrayList<BitmapDescriptor>();
	//热点marker管理
	private MapMarkerManager mapHelper = null;

	/**
	 * GPS提示提示框
	 */
	private SureCancelDialog gpsDialog = null;

	/**
	 * 搜索点纬度
	 */
	double latitude = 0;
	/**
	 * 搜索点经度
	 */
	double longitude = 0;
	/**
	 * 搜索半径 默认1000
	 */
	private int searchRadius = 1000;

	/**
	 * 更新当前信号量定时器
	 */
	Timer refreshTimer = null;

	/**
	 * 定时获取当前连接的WiFi信息
	 */
	private Timer locationTimer = null;

	private BaiduMap baiduMap = null;

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there; both timers post here instead of touching views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case msgConnected:
				WifiInfo currentInfo = (WifiInfo) msg.obj;
				wifiDescription.setText("已连接" + currentInfo.getSSID());
				break;

			case msgDisconnected:
				wifiDescription.setText("未连接");
				break;

			case msgUpdateList:
				// Reads the raw model that onResponse stored under this key; a missing or empty
				// cache skips the marker rebuild.
				SSIDListModelApp tempModel = ESCacheUtils.getInstance().getSharePreference(activity, "nosigalupdatessidlist", SSIDListModelApp.class);
				List<SSIDSet> listTemp = new ArrayList<SSIDSet>();
				if (tempModel != null && tempModel.data != null && tempModel.data.size() > 0) {
					listTemp.addAll(WifiHelper.getInstance().buildSsidSets(tempModel.data));
					// 获取到所有的ssidlist后，初始化添加maker
					refreshMarkers(listTemp);
					Log.d(TAG, "10秒更新一次信号量");
				}
				// Passing ssidList itself to updateSsidList would clear the source before copying
				// and leave the list empty, hence the copy through cachedList.
				if (ssidList != null && ssidList.size() > 0) {
					cachedList.clear();
					cachedList.addAll(ssidList);
					updateSsidList(cachedList);
				}

				break;
			// These three cases set the loading, no-data and no-network views so that at most one
			// of them stays visible.
			case msgNetworkError:
				loadingLayout.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				noNetworkView.setVisibility(View.VISIBLE);
				break;
			case msgNoData:
				loadingLayout.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				noNetworkView.setVisibility(View.GONE);
				break;
			case msgLoaded:
				loadingLayout.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				noNetworkView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void init() {

		// Records a page-view statistic under a fixed event code.
		StatReporter.onEventPV("0201010000");
		Resources resource = getResources();
		leftDrawable = resource.getDrawable(R.drawable.bg_back_click_gray_and_write);
		// setCompoundDrawables draws nothing without bounds, so each drawable gets its intrinsic
		// minimum size first.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		leftTitle.setCompoundDrawablePadding(12);
		leftTitle.setCompoundDrawables(leftDrawable, null, null, null);
		// 设置文本
		leftTitle.setText(activity.getResources().getString(R.string.str_wifimap));

		mapDrawable = resource.getDrawable(R.drawable.bg_onclick_map);
		// Bounded here but attached to the right title only when onClick switches to list mode.
		mapDrawable.setBounds(0, 0, mapDrawable.getMinimumWidth(), mapDrawable.getMinimumHeight());
		rightTitle.setText(activity.getResources().getString(R.string.str_queue));
		// Registration lets onEventMainThread receive location events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		gpsDialog = new SureCancelDialog(activity);
		// The dialog appears only when GPS is off and the application's ready flag is set;
		// gpsConfirmListener clears that flag before opening the settings.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// GPS关闭时提示用户打开GPS
			if (WIFIApplication.getInstance().getReady()) {
				if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
					gpsDialog.setSureListener(gpsConfirmListener);
					gpsDialog.display();
					gpsDialog.setTipText(R.string.str_open_gps);
				}
			}
		}
		//通过Mapview获Baidumap得实例
		baiduMap = mapView.getMap();
		//设置地图模式
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		mapHelper = new MapMarkerManager();
		// 隐藏地图自带的缩放控件
		int childCount = mapView.getChildCount();
		View zoomView = null;
		for (int index = 0; index < childCount; index++) {
			View child = mapView.getChildAt(index);
			if (child instanceof ZoomControls) {
				zoomView = child;
				break;
			}
		}
		zoomView.setVisibility(View.GONE);
		// A marker tap reaches markerClickListener, which opens a popup for that hotspot.
		mapHelper.setListener(markerClickListener);

		//设置地图打开的中心点，和缩放级别
		LatLng latLng = new LatLng(23.114155, 113.318977);
		// Fixed starting center at zoom 17, shown until a location event moves the map.
		MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(17).build();
		MapStatusUpdate msUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		baiduMap.setMapStatus(msUpdate);

		// Cancelling any earlier timer keeps a second init from leaving two pollers running.
		if (locationTimer != null) {
			locationTimer.cancel();
		}
		locationTimer = new Timer();
		// Runs on the timer thread every 1000 ms, starting at once. UI changes go through handler
		// so they happen on the main thread.
		locationTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// 获取当前连接的wifi热点信息
				WifiInfo currentInfo = WifiHelper.getInstance().getCurrentWifiInfo();
				// The connection counts as established only when both SSID and BSSID are non-null;
				// otherwise the text reads disconnected.
				if (currentInfo != null && currentInfo.getSSID() != null && currentInfo.getBSSID() != null) {
					Message msg = new Message();
					msg.what = msgConnected;
					msg.obj = currentInfo;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = msgDisconnected;
					handler.sendMessage(msg);
				}
			}
		}, 0, 1000);

		infoWindowHelper = new SsidPopup(activity);
		// The adapter shares ssidList by reference, which is why updateSsidList mutates it in
		// place.
		ssidAdapter = new ConnectWiFiAdapter(activity, ssidList);
		ssidAdapter.setListener(itemClickListener);
		// Pull-to-refresh is on and load-more is off, matching the empty onLoadMore.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setAdapter(ssidAdapter);
		noDataLayout.setOnClickListener(emptyClickListener);
		listView.setOnListViewListener(refreshListener);

		// Without a network the error view shows at once; the screen still waits for location
		// events.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			handler.sendEmptyMessage(msgNetworkError);
		}
	}

	//点击无数据提示重新刷新接口
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Resetting both flags makes the next success refill the list and lets the next
			// location event request again.
			firstLoad = true;
			fetchOnLocate = true;
			if (NetworkUtils.isNetworkAvailable(activity)) {
				noDataLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				loadingProgressBar.setVisibility(View.VISIBLE);
				// Uses the last stored coordinates even when both are 0; in that case WIFIService
				// is also started to locate again.
				requestSsidList(latitude, longitude, 1000);
				// 经纬度都为0时，启动服务重新定位
				if (0 == latitude && 0 == longitude) {
					Intent tempIntent = new Intent();
					tempIntent.setClass(activity, WIFIService.class);
					activity.startService(tempIntent);
				}
			} else {
				ToastUtils.showToastText(activity, "网络异常,请检测网络");
			}
		}
	};

	/**
	 * 发起网络请求
	 * 
	 * @param lat
	 * @param lon
	 * @param distance
	 */
	public void requestSsidList(Double lat, Double lon, int distance) {
		// The boxed Double coordinates are sent as their String.valueOf text, and the body is the
		// request's toString.
		needsFreshLoad = true;
		SsidRequest mSsidRequest = new SsidRequest();
		mSsidRequest.latitude = String.valueOf(lat);
		mSsidRequest.longitude = String.valueOf(lon);
		mSsidRequest.distance = distance;
		ESWebAccess.post("http://api.freewifi.example:8080/freewifiapi/ssid/getSsidList", mSsidRequest.toString(), new ESNetworkListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The pull-refresh header is stopped on both failure and success.
				listView.stopRefresh();
				// The "SSIDLIST" cache only decides whether the list stays visible; its contents
				// are not loaded here.
				SSIDListModelApp cacheList = ESCacheUtils.getInstance().getSharePreference(activity, "SSIDLIST", SSIDListModelApp.class);
				if (cacheList != null) {
					loadingProgressBar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
				} else {
					loadingProgressBar.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				// The no-network view is shown whether or not a cache exists.
				handler.sendEmptyMessage(msgNetworkError);
			}

			@Override
			public void onResponse(Object result) {
				SSIDListModelApp mSSIDListModel = (SSIDListModelApp) result;
				Log.d("LOG", "=====" + mSSIDListModel.toString());
				listView.stopRefresh();
				// Only rcd 0 is handled; any other code leaves the views unchanged apart from the
				// stopped refresh.
				if (mSSIDListModel.rcd == 0) {
					// A null data list returns without touching the views or the timers. An empty
					// list shows the no-data view and leaves the caches as they were; refreshMarkers
					// then asks again within 2000 m if this was the first 1000 m search.
					if (mSSIDListModel.data == null) {
						return;
					}
					List<SSIDSet> listTemp = new ArrayList<SSIDSet>();
					// A null result from buildSsidSets leaves listTemp empty instead of failing
					// addAll.
					if (WifiHelper.getInstance().buildSsidSets(mSSIDListModel.data) != null) {
						listTemp.addAll(WifiHelper.getInstance().buildSsidSets(mSSIDListModel.data));
					}
					// The branch depends on the raw data size, not on how many sets buildSsidSets
					// produced.
					if (mSSIDListModel.data.size() <= 0) {
						//显示无数据提示图片
						handler.sendEmptyMessage(msgNoData);
						refreshMarkers(listTemp);
					} else {
						// 更新ssidlist
						handler.sendEmptyMessage(msgLoaded);
						// Two caches: the raw model feeds the 10-second tick and pull-to-refresh,
						// and the built sets under "SSIDLIST" are what onErrorResponse checks for.
						ESCacheUtils.getInstance().putSharePreference(activity, "nosigalupdatessidlist", mSSIDListModel);
						SSIDListModelAPPUpdate updateList = new SSIDListModelAPPUpdate();
						if (updateList.data == null) {
							updateList.data = new ArrayList<SSIDSet>();
						}
						updateList.data.addAll(listTemp);
						ESCacheUtils.getInstance().putSharePreference(activity, "SSIDLIST", updateList);
						//第一次刷新数据,装入list中
						if (firstLoad && ssidList != null) {
							ssidList.clear();
							ssidList.addAll(listTemp);
							firstLoad = false;
						}
						// 获取到所有的ssidlist后，初始化添加maker
						refreshMarkers(listTemp);
						// Each successful response restarts the refresh timer: first run at once,
						// then every 10000 ms. This keeps only one such timer alive, and none once
						// the screen is closing (onDestroy may have run and could not cancel it).
						if (refreshTimer != null) {
							refreshTimer.cancel();
						}
						if (isFinishing()) {
							return;
						}
						refreshTimer = new Timer();
						// Fixed-delay schedule: first tick at once, then every 10000 ms, each
						// posting msgUpdateList to the handler.
						refreshTimer.schedule(new TimerTask() {

							public void run() {
								//更新ssidlist以及数据信息
								handler.sendEmptyMessage(msgUpdateList);
							}
						}, 0, 10000);
					}
				}
			}
		}, SSIDListModelApp.class);
	}

	/**
	 * 更新ssidlist以及当前连接的状态
	 * 
	 * @param listTemp 要显示的热点列表
	 */
	public void updateSsidList(List<SSIDSet> listTemp) {
		// 当更新ssid list成功后，填充更新数据
		ssidList.clear();
		ssidList.addAll(listTemp);
		// The adapter reads ssidList directly, so it must be notified after every change.
		ssidAdapter.notifyDataSetChanged();
		// 显示无数据界面
		if (ssidList.size() <= 0) {
			loadingProgressBar.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			loadingProgressBar.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据接口返回的值，刷新marker
	 * 
	 * @param listTemp
	 */
	public void refreshMarkers(List<SSIDSet> listTemp) {
		// The icon list is rebuilt on each call in a fixed order, free icon first, and handed to
		// the marker manager with the hotspots.
		markerIcons.clear();
		markerIcons.add(markerFreeBitmap);
		markerIcons.add(markerChinanetBitmap);
		//1000米内没有热点时，扩大搜索半径到2000米
		if (listTemp.size() <= 0 && searchRadius == 1000) {
			firstLoad = true;
			requestSsidList(latitude, longitude, 2000);
			searchRadius = 2000;
		}
		// Markers are still passed even for an empty list.
		mapHelper.addMarkers(baiduMap, activity, listTemp, markerIcons);
		List<Marker> allMarks = mapHelper.getMarkers();
		// The first hotspot's popup opens automatically only when markers exist, the list is
		// non-empty, markerShown is still true and the right title does not read "地图".
		if (null != allMarks && allMarks.size() > 0 && listTemp != null && listTemp.size() > 0 && markerShown) {
			// 地图模式下默认显示第一个热点的弹窗
			if (rightTitle != null && !rightTitle.getText().toString().equals("地图")) {
				infoWindowHelper.showPopup(mapView, activity, listTemp.get(0));
				markerShown = false;
			}
		}
	}

	/**
	 * 切换listview和地图模式
	 * 
	 * @param v
	 */
	@OnClick({ R.id.title_bar_right, R.id.title_bar_left })
	public void onClick(View v) {
		// Both title buttons arrive here through the @OnClick injection.
		switch (v.getId()) {
		//返回
		case R.id.title_bar_left:
			this.onBackPressed();
			break;
		case R.id.title_bar_right:
			// The mode is read from the title text: str_queue means the map is showing, so the tap
			// switches to the list.
			if (rightTitle != null && activity.getResources().getString(R.string.str_queue).equals(rightTitle.getText().toString())) {
				// 当前为地图模式，切换到列表模式
				rightTitle.setText(activity.getResources().getString(R.string.str_map));
				Animation translateAnimation = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
				queueLayout.startAnimation(translateAnimation);
				rightTitle.setCompoundDrawables(mapDrawable, null, null, null);
				mapLayout.setVisibility(View.GONE);
				queueLayout.setVisibility(View.VISIBLE);
				StatReporter.onEventPV("0201010000");
			} else {
				// 当前为列表模式,切换到地图模式
				rightTitle.setText(activity.getResources().getString(R.string.str_queue));
				Animation translateAnimation = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
				mapLayout.startAnimation(translateAnimation);
				rightTitle.setCompoundDrawables(null, null, null, null);
				queueLayout.setVisibility(View.GONE);
				mapLayout.setVisibility(View.VISIBLE);
				StatReporter.onEventPV("0201020000");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops EventBus from calling onEventMainThread on this destroyed screen.
		EventBus.getDefault().unregister(this);

		// Both timers must be cancelled here, or they keep posting to handler after the views are
		// gone.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		if (locationTimer != null) {
			locationTimer.cancel();
		}
		if (mapView != null) {
			// The map view must be destroyed with the activity to release its map resources.
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 列表项点击事件
	 */
	private OnSsidSelectListener itemClickListener = new OnSsidSelectListener() {

		@Override
		public void onSsidSelected(SSIDSet set) {
			StatReporter.onEventPV("0201020001");
			// Entries without a set or AP list are ignored after the statistic is recorded.
			if (null == set || null == set.listAP) {
				return;
			}
			//未登录
			if (CommonUtils.loadLoginInfo(activity) == null) {
				Intent intent = new Intent();
				intent.setClass(activity, LoginActivity.class);
				WIFIMapActivity.this.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				EventModel tempModel = new EventModel();
				// The receiver reads the selected APs from the bundle under "SSID_AP", along with
				// the two flags below.
				tempModel.optType = 1000;
				tempModel.reason = ConnectNewFragment.CONNECT_REASON;
				tempModel.bundle = new Bundle();
				SSIDListModelAllListAP allTemp = new SSIDListModelAllListAP();
				if (allTemp.data == null) {
					allTemp.data = new ArrayList<>();
				}
				allTemp.data.addAll(set.listAP);
				tempModel.bundle.putSerializable("SSID_AP", allTemp);
				tempModel.bundle.putBoolean("otherwifi", false);
				tempModel.bundle.putInt("isAuthentication", 1);
				//通知连接所选wifi
				EventBus.getDefault().post(tempModel);
				// After posting, this screen closes so the receiving screen can carry out the
				// connection.
				WIFIMapActivity.this.onBackPressed();
			}
		}
	};

	/**
	 * MarkerClick点击事件
	 */
	private SsidSelectListener markerClickListener = new SsidSelectListener() {
		public void onSsidSelected(SSIDSet set) {
			// A new popup object is made for each tap, separate from infoWindowHelper.
			new SsidPopup(activity).showPopup(mapView, activity, set);
		}
	};

	/**
	 * listview下拉刷新，上拉加载
	 */
	private OnListViewListener refreshListener = new OnListViewListener() {

		@Override
		public void onRefresh() {
			// A pull does not reach the network: the header is stopped at once and the list is
			// rebuilt from the cached raw model, if it holds any data.
			needsFreshLoad = false;
			//刷新listview控件回滚
			listView.stopRefresh();
			SSIDListModelApp cacheList = ESCacheUtils.getInstance().getSharePreference(activity, "nosigalupdatessidlist", SSIDListModelApp.class);
			if (cacheList != null && cacheList.data != null && cacheList.data.size() > 0) {
				updateSsidList(WifiHelper.getInstance().buildSsidSets(cacheList.data));
				Log.d(TAG, "从地图复制数据到listview");
			}
		}

		@Override
		public void onLoadMore() {
		}

	};

	/**
	 * greenrobot EventBus calls methods with this name on the main thread; only event type 1023 is
	 * handled.
	 */
	public void onEventMainThread(EventModel event) {
		switch (event.optType) {
		case 1023:
			// 定位成功
			if (NetworkUtils.isNetworkAvailable(activity)) {
				LocationModel modelTemp = (LocationModel) event.bundle.getSerializable("locationdata");
				// The coordinates are stored before the zero check, so a zero fix also overwrites
				// the previous position with zeros.
				latitude = modelTemp.getLatitude();
				longitude = modelTemp.getLongitude();
				//当获取到的经纬度都为0，返回，继续定位
				if (modelTemp.getLatitude() == 0.0 && modelTemp.getLongitude() == 0.0) {
					MapMarkerManager.showLocation(activity, baiduMap, modelTemp, false);
					fetchOnLocate = true;
					break;
				}
				//定位成功之后的回调
				//为了不重复请求数据，只需要第一次定位成功进行数据请求
				if (fetchOnLocate) {
					// listview 显示数据一次
					requestSsidList(latitude, longitude, 1000);
					//只刷新自己位置图标
					fetchOnLocate = MapMarkerManager.showLocation(activity, baiduMap, modelTemp, fetchOnLocate);
					// Adds a dot overlay at the fix each time a request is made here.
					baiduMap.addOverlay(new MarkerOptions().position(new LatLng(modelTemp.getLatitude(), modelTemp.getLongitude()))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dot)));
				}
				// 与上次存储的位置比较距离
				LatLng lastposition = ESCacheUtils.getInstance().getSharePreference(activity, "distance_50", LatLng.class);
				if (lastposition != null) {
					LatLng newposition = new LatLng(modelTemp.getLatitude(), modelTemp.getLongitude());
					double lat_a = lastposition.latitude;
					double lng_a = lastposition.longitude;
					double lat_b = newposition.latitude;
					double lng_b = newposition.longitude;
					double p = Math.PI / 180;
					// Spherical law of cosines with an Earth radius of 6371 km, giving kilometres.
					// Example: two points 0.001° of latitude apart at one longitude give 6371 ×
					// 0.001 × π/180 ≈ 0.111 km.
					double distance = 6371 * Math.acos(Math.cos(lat_a * p) * Math.cos(lat_b * p) * Math.cos((lng_b - lng_a) * p)
							+ Math.sin(lat_a * p) * Math.sin(lat_b * p));
					// Converted to metres: 0.111 km becomes about 111 m, which passes the 20 m
					// test.
					double disM = distance * 1000;
					// 距离转化为m
					if (disM > 20) {
						//当移动距离超过20米时，重新刷新列表
						fetchOnLocate = true;
						// Re-arming fetchOnLocate also makes the next event request again and draw
						// another dot.
						requestSsidList(latitude, longitude, 1000);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private SureListener gpsConfirmListener = new SureListener() {

		@Override
		public void onSure(View view) {
			// Clearing the flag keeps init from showing the GPS dialog again while it stays false.
			WIFIApplication.getInstance().setReady(false);
			Intent in = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Opens the system location settings so the user can turn GPS on.
			WIFIMapActivity.this.startActivityForResult(in, 0);
		}
	};

}
