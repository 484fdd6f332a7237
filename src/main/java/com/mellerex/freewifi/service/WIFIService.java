/*
 * Runs as a background service that keeps Baidu location running, handles EventBus events by their
 * numeric optType and runs a fixed-rate timer task. onCreate registers for events, starts location
 * with a 15 s scan span and replays the token-refresh (1013) and dictionary (1010) handlers.
 * onStartCommand creates the timer once and sets pvLocation when the start intent asks for it.
 * Each network request hands its result to a listener field, which caches the response and usually
 * posts a follow-up EventModel. The offline handler (1021) sets stopRequested when asked, and each
 * logoff completion path then calls shutdown, which stops location and the service.
 */
package com.mellerex.freewifi.service;

import de.greenrobot.event.EventBus;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.database.SysMessageCache;
import com.mellerex.freewifi.models.Dictionary;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.authentication.OffLineReq;
import com.mellerex.freewifi.models.location.LocationModel;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.requestmodel.ColumnRequest;
import com.mellerex.freewifi.models.requestmodel.DictionaryRequest;
import com.mellerex.freewifi.models.requestmodel.LoginRequestApp;
import com.mellerex.freewifi.models.requestmodel.MessageRequest;
import com.mellerex.freewifi.models.requestmodel.RequestParamsUtils;
import com.mellerex.freewifi.models.responsemodels.BaseResultApp;
import com.mellerex.freewifi.models.responsemodels.ColumnResp;
import com.mellerex.freewifi.models.responsemodels.DictionaryResp;
import com.mellerex.freewifi.models.responsemodels.LoginInfoRespApp;
import com.mellerex.freewifi.models.responsemodels.MessageResp;
import com.mellerex.freewifi.models.ssid.SSIDModelApp;
import com.mellerex.freewifi.models.ssid.SuccessConnSSID;
import com.mellerex.freewifi.network.HttpUtil;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.SharedPrefsStore;
import com.mellerex.freewifi.util.SuccessSsidStore;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.libs.cache.ESCacheUtils;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;
import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.connection.SdkManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class WIFIService extends Service {
	/**
	 * Created in onStartCommand only while null and cleared through onTimerCancelled after
	 * onDestroy cancels it, so repeated start commands never schedule a second task.
	 */
	Timer timer;

	private String logTag = "WIFIService";
	private List<SSIDModelApp> ssidList = new ArrayList<SSIDModelApp>();

	// #region 百度定位
	public LocationClient locationClient = null;

	/**
	 * Built when the field is initialized, with this service passed in; onCreate registers it on
	 * the client and onDestroy unregisters it.
	 */
	public BDLocationListener locationListener = new ServiceLocationListener(this);
	
	// #endregion

	Boolean stopRequested = false;
	Handler handler = new Handler();
	/**
	 * Caches the partner-type dictionary under AppConfig.partnerCodeKey; errors write nothing, so
	 * any value cached earlier stays in place.
	 */
	private ESNetworkListener<DictionaryResp> partnerTypeListener = new ESNetworkListener<DictionaryResp>() {
		@Override
		public void onResponse(DictionaryResp response) {
			ESCacheUtils.getInstance().putSharePreference(getApplicationContext(), AppConfig.partnerCodeKey, response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};

	/**
	 * Caches the column dictionary, then posts 1012 on success or 1011 on error, so subscribers
	 * can tell whether fresh column data exists.
	 */
	private ESNetworkListener<DictionaryResp> columnDictListener = new ESNetworkListener<DictionaryResp>() {

		@Override
		public void onResponse(DictionaryResp response) {
			ESCacheUtils.getInstance().putSharePreference(getApplicationContext(), "column_advert", response);
			EventModel eventModel = new EventModel();
			eventModel.optType = 1012;
			EventBus.getDefault().post(eventModel);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			EventModel eventModel = new EventModel();
			eventModel.optType = 1011;
			EventBus.getDefault().post(eventModel);
		}
	};

	private ESNetworkListener<DictionaryResp> agreementListener = new ESNetworkListener<DictionaryResp>() {

		@Override
		public void onResponse(DictionaryResp response) {
			// Only the first entry of a successful, non-empty response is cached; the 1010 handler
			// skips this request while that entry exists.
			if (response != null && response.rcd == 0 && response.data != null && response.data.size() > 0) {
				Dictionary agreement = response.data.get(0);
				ESCacheUtils.getInstance().putSharePreference(WIFIApplication.getInstance(), "service_agreement_114",
						agreement);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};
	/**
	 * Set by onStartCommand from the PVLocation extra and cleared through clearPvLocation.
	 */
	boolean pvLocation = false;
	boolean inBackground = false;
	private ESNetworkListener<MessageResp> messageListener = new ESNetworkListener<MessageResp>() {

		@Override
		public void onResponse(MessageResp response) {
			// Messages are saved under the logged-in account only when a login is stored, but the
			// 1022 event is posted either way, carrying the first message and the total count.
			if (response != null && response.rcd == 0 && response.data != null) {
				LoginInfo loginInfo = CommonUtils.loadLoginInfo(getApplicationContext());
				if (loginInfo != null) {
					SysMessageCache.getInstance().saveMessages(response.data, loginInfo.account);
				}	
				List<?> messages = response.data;
				if (messages != null) {
					int len = messages.size();
					if (len > 0) {
                        EventModel eventModel = new EventModel();
						eventModel.optType = 1022;
						eventModel.bundle = new Bundle();
						eventModel.bundle.putSerializable("SYSTEMMESSAGE", (Serializable) messages.get(0));
						eventModel.bundle.putInt("SYSTEMMSG_NUMBER", len);
						EventBus.getDefault().post(eventModel);
					}
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};

	// 处理token刷新
	private ESNetworkListener loginListener = new ESNetworkListener<LoginInfoRespApp>() {

		// The 1013 handler sends this request only when login info was stored; here that stored
		// record gets the new token and is saved back, and the account is also copied into the
		// location store as phoneNum.
		@Override
		public void onResponse(LoginInfoRespApp response) {
			if (response != null && response.rcd == 0) {
				LoginInfo info = CommonUtils.loadLoginInfo(getApplicationContext());
				info.token = response.token;
				CommonUtils.saveLoginInfo(getApplicationContext(), info);
				SharedPrefsStore sharedPrefs = new SharedPrefsStore(getApplicationContext(),
						AppConfig.locationInfoKey);
				sharedPrefs.putString("phoneNum", info.account);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	private ESNetworkListener<ColumnResp> columnListener = new ESNetworkListener<ColumnResp>() {

		@Override
		public void onResponse(ColumnResp response) {
			if (response != null && response.rcd == 0 && response.data != null) {
				ESCacheUtils.getInstance().putSharePreference(getApplicationContext(), "column_connwifi3", response);
			}
			// Only a successful response is cached, but 1017 is posted on success, failure and
			// error alike, so subscribers learn that the request finished either way.
			EventModel eventModel = new EventModel();
			eventModel.optType = 1017;
			EventBus.getDefault().post(eventModel);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			EventModel eventModel = new EventModel();
			eventModel.optType = 1017;
			EventBus.getDefault().post(eventModel);
		}
	};

	private ESNetworkListener<BaseResultApp> offlineListener = new ESNetworkListener<BaseResultApp>() {

		@Override
		public void onResponse(BaseResultApp response) {
			if (response == null) {

			} else if (response.rcd == 0) {

			} else {

				if (10000001 == response.rcd) {

				} else if (10000002 == response.rcd) {

				} else if (10000003 == response.rcd) {

				} else if (10000004 == response.rcd) {

				}
			}
			// Whatever the result code, the current Wi-Fi connection is dropped, and the service
			// stops only if the 1021 event asked for it.
			WifiHelper.getInstance().disconnectCurrent();
			if (stopRequested)
				shutdown();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			WifiHelper.getInstance().disconnectCurrent();
			if (stopRequested)
				shutdown();
		}
	};

	/**
	 * Stops location updates before stopSelf; onDestroy then unregisters events, cancels the timer
	 * and unregisters the listener.
	 */
	public void shutdown() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		stopSelf();
	}
	
	
	public void stopLocating(){
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}
	
	/**
	 * Reapplies the full options and starts location only when the client exists and is not
	 * already running, so a repeated 1025 event has no effect.
	 */
	public void startLocating(){
		if (locationClient != null && !locationClient.isStarted()) {
			configureAndStartLocation();
		}
	}

	// #region 设置定位参数
	private void configureAndStartLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(15000);// 设置发起定位请求的间隔时间为15000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 设置Gps
		option.setLocationNotify(true);// 设置当位置有变化的时候回调
		option.setIgnoreKillProcess(false);// 设置定位SDK是否当kill service的时候杀死掉进程
		option.SetIgnoreCacheException(false);// 设置定位SDK是否收集Crash信息
		option.setAddrType("all");
		locationClient.setLocOption(option);
		locationClient.start();
	}

	// #endregion

	// 城市信息有效时在后台线程中存入缓存
	void saveLocation(LocationModel model) {
		// Null or empty city codes are skipped, so a fix without a city never overwrites the
		// cached province and city.
		if (model.cityCode != null && !"".equals(model.cityCode)) {
			// Each valid fix starts its own thread, so the writes from back-to-back fixes may
			// finish in either order.
			new Thread(new LocationSaveRunnable(this, model)).start();
		}
	}

	// 定时任务已判定应用在前台并上报过启动统计
	boolean active = false;

	// 应用在前台时保持定位
	boolean shouldKeepLocating() {
		return isAppOnTop();
	}

	// 回到桌面时停止定位
	boolean shouldStopLocating() {
		return isHomeOnTop();
	}

	// 定时器取消后清空，下次启动服务时重新创建
	void onTimerCancelled() {
		timer = null;
	}

	// 带统计的定位（PVLocation）每次启动只上报一次
	void clearPvLocation() {
		pvLocation = false;
	}

	// 每次定位结果：保存省市信息，城市编码供广告按城市请求
	void onLocationReceived(LocationModel model) {
		saveLocation(model);
		// Caches the city code whenever it is non-null, even when it is empty, unlike
		// saveLocation, which requires a non-empty code.
		if (model.cityCode != null) {
			ESCacheUtils.getInstance().putSharePreference(getApplicationContext(), "LOCATIONPOINT_CITYCODE",
					model.cityCode);
		}
	}

	// 当前前台任务是否为本应用
	boolean isAppOnTop() {
		// Reads only the first entry of getRunningTasks(1), so that list must be non-empty; the
		// top package is compared with a fixed package name.
		ComponentName topActivity = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1)
				.get(0).topActivity;
		return topActivity != null && topActivity.getPackageName() != null
				&& topActivity.getPackageName().equals("com.mellerex.freewifi");
	}

	// 当前前台任务是否为桌面
	boolean isHomeOnTop() {
		List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1);
		// Collects every package that resolves a HOME intent, so any installed launcher counts,
		// then checks whether the top task's package is one of them.
		List<String> homePackages = new ArrayList<String>();
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		for (ResolveInfo info : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
			homePackages.add(info.activityInfo.packageName);
		}
		return homePackages.contains(runningTasks.get(0).topActivity.getPackageName());
	}

	public WIFIService() {

	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);
		locationClient = new LocationClient(this); // 声明LocationClient类
		locationClient.registerLocationListener(locationListener); // 注册监听函数
		// Starts location directly instead of through startLocating, since the client has just
		// been created and is not yet running.
		configureAndStartLocation();
		// 冷启动时MainActivity在服务注册前就发出了刷新token(1013)和拉取字典(1010)，服务创建时补做
		for (int optType : new int[] { 1013, 1010 }) {
			EventModel event = new EventModel();
			event.optType = optType;
			// Calling the handler directly sends those requests now, even though no event was
			// posted; the token refresh is sent before the dictionary requests.
			onEventMainThread(event);
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering first keeps further events from starting requests or a shutdown while
		// teardown runs.
		EventBus.getDefault().unregister(this);
		if (timer != null) {
			timer.cancel();
			onTimerCancelled();
		}
		stopLocating();
		locationClient.unRegisterLocationListener(locationListener);
		super.onDestroy();
	}

	// 接受事件
	public void onEventMainThread(EventModel event) {
		// 保存位置坐标
		if (1005 == event.optType) {
			// Missing coordinate keys are stored as 0.
			Bundle bundle = event.bundle;
			ESCacheUtils.getInstance().putSharePreference(getApplication(), "locationpoint_latitude",
					bundle.getDouble("locationpoint_latitude", 0));
			ESCacheUtils.getInstance().putSharePreference(getApplication(), "locationpoint_longitude",
					bundle.getDouble("locationpoint_longitude", 0));
		}
		// 拉取字典数据
		else if (1010 == event.optType) {
			// The column and partner-type dictionaries are fetched on every 1010 event; the
			// agreement is fetched only while none is cached.
			DictionaryRequest columnDictRequest = new DictionaryRequest();
			columnDictRequest.stype = "COLUMN";
			ESWebAccess.post("http://api.example:8080/freewifiapi/dictionary/getDcParams", columnDictRequest.toString(),
					columnDictListener, DictionaryResp.class);
			
			Dictionary dict = ESCacheUtils.getInstance().getSharePreference(WIFIApplication.getInstance(),
					"service_agreement_114", Dictionary.class);
			if (dict == null) {
				DictionaryRequest agreementRequest = new DictionaryRequest();
				agreementRequest.stype = "SERVICE_AGREEMENT_PATH";
				ESWebAccess.post("http://api.example:8080/freewifiapi/dictionary/getDcParams", agreementRequest.toString(),
						agreementListener, DictionaryResp.class);
			}
			DictionaryRequest partnerTypeRequest = new DictionaryRequest();
			partnerTypeRequest.stype = "PARTNER_TYPE";
			ESWebAccess.post("http://api.example:8080/freewifiapi/dictionary/getDcParams", partnerTypeRequest.toString(),
					partnerTypeListener, DictionaryResp.class);
		}
		// 消息
		else if (1015 == event.optType) {
			Bundle bundle = event.bundle;
			// Requires the bundle to carry both SSID_AP and the login info under the key accout;
			// the message request is sent only when SSID_AP is an SSIDModelApp.
			if (null == bundle || null == bundle.getSerializable("SSID_AP") || null == bundle.getSerializable("accout")) {
				return;
			}
			LoginInfo loginInfo = (LoginInfo) bundle.getSerializable("accout");
			if (null == loginInfo) {
				return;
			}
			SSIDModelApp ssidModel = null;
			if (bundle.getSerializable("SSID_AP") instanceof SSIDModelApp) {
				ssidModel = (SSIDModelApp) bundle.getSerializable("SSID_AP");
			}
			if (null != ssidModel) {
				try {
					MessageRequest messageReq = new MessageRequest();
					messageReq.ssid = ssidModel.id;
					// The request names the hotspot by the model's id and uses the token from the
					// event's login info, not from the cached login.
					messageReq.token = loginInfo.token;
					ESWebAccess.post("http://api.example:8080/freewifiapi/message/getMessageList",
							messageReq.toString(), messageListener, MessageResp.class);
				} catch (Exception ex) {
				}
			}
		}
		// 刷新登录token
		else if (1013 == event.optType) {
			LoginInfo loginInfo = CommonUtils.loadLoginInfo(this.getApplicationContext());
			if (loginInfo != null) {
				// Logs in again with the cached account, password and type; loginListener keeps
				// only the returned token.
				LoginRequestApp req = new LoginRequestApp();
				req.account = loginInfo.account;
				req.password = loginInfo.password;
				req.accountType = loginInfo.type;
				ESWebAccess.post("http://api.example:8080/freewifiapi/clientUser/login", req.toString(),
						loginListener, LoginInfoRespApp.class);
			}
		}
		// 广告栏目
		else if (1016 == event.optType) {
			LoginInfo loginInfo = CommonUtils.loadLoginInfo(this.getApplicationContext());
			// Sent even without a login, in which case the request carries no account.
			ColumnRequest columnRequest = new ColumnRequest();
			if (loginInfo != null) {
				columnRequest.account = loginInfo.account;
			}
			ESWebAccess.post("http://api.example:8080/freewifiapi/ad/getAdInfo", columnRequest.toString(),
					columnListener, ColumnResp.class);
		}
		// 下线
		else if (1021 == event.optType) {
			if ("1".equals(event.reason))// 下线完成后停止服务
			{
				stopRequested = true;
			}
			// With no stored successful connection there is nothing to log off, so the service
			// only stops if that was requested.
			SuccessConnSSID successConnSSID = SuccessSsidStore.loadSuccessSsid();
			if (null == successConnSSID) {
				if (stopRequested)
					shutdown();
				return;
			}
			String loginName;
			String loginPWD;
			String userIP;
			String ACIP;
			String logoffURL;
			// Kind 1 logs off through the stored logoff URL when authenticationWay is "0", and
			// through the portal logout request otherwise; kind 2 uses the SDK. Any other kind
			// does nothing and never calls shutdown.
			switch (successConnSSID.connectWiFiKind) {
			case 1:
				// The stored connection is cleared before the logoff request is sent, so it is
				// removed even if the logoff fails.
				SuccessSsidStore.clearSuccessSsid();
				if (successConnSSID.authenticationWay.equals("0")) {
					loginName = successConnSSID.loginName;
					loginPWD = successConnSSID.loginPWD;
					userIP = successConnSSID.userIP;
					ACIP = successConnSSID.ACIP;
					logoffURL = successConnSSID.logoffURL;

					// Both callbacks drop the current connection and honor stopRequested, the same
					// as offlineListener.
					ESWebAccess.accessNet(RequestParamsUtils.getInstance().getLogin3AParams(-1, logoffURL, loginName,
							loginPWD, userIP, ACIP, new ESNetworkListener() {

								@Override
								public void onResponse(Object response) {
									WifiHelper.getInstance().disconnectCurrent();
									if (stopRequested)
										shutdown();
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									WifiHelper.getInstance().disconnectCurrent();
									if (stopRequested)
										shutdown();
								}
							}));
				} else {// Portal下线
					SuccessSsidStore.clearSuccessSsid();
					LoginInfo loginInfo = CommonUtils.loadLoginInfo(this.getApplicationContext());
					WifiHelper.getInstance().getIpAddressString();
					OffLineReq req = new OffLineReq();
					req.clientIp = successConnSSID.userIP;
					req.partner = successConnSSID.partnerId + "";
					// The token is null when no login is stored, and the same stored user IP fills
					// both IP fields.
					req.token = loginInfo == null ? null : loginInfo.token;
					req.wlanUserIp = successConnSSID.userIP;
					HttpUtil.logout(req.toString(), offlineListener, BaseResultApp.class);

				}
				break;
			case 2:
				JSONObject logoutParams = new JSONObject();
				try {
					logoutParams.put("SSID", successConnSSID.ssid);
				} catch (JSONException e) {
				}
				// The SDK call returns its result directly; the stored connection is cleared only
				// on Success, so a failed logout leaves it stored, but shutdown still follows if
				// it was requested.
				ResultCode resultCode = SdkManager.getInstance().logout(logoutParams);
				if (ResultCode.Success == resultCode) {
					SuccessSsidStore.clearSuccessSsid();
				}
				if (stopRequested)
					shutdown();
				break;
			}
		}
		else if (1024 == event.optType){
			// The 1024 and 1025 events pause and resume location without touching the timer.
			stopLocating();
		}
		else if (1025 == event.optType) {
			startLocating();
		}
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later start commands keep the existing timer; the task runs immediately and then every
		// 3000 ms.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new ServiceStateTimerTask(this), 0, 3000);
		}
		// pvLocation is only ever set to true here, so a start without the extra does not reset
		// it; only clearPvLocation does.
		if (intent != null && intent.getBooleanExtra("PVLocation", false)) {
			pvLocation = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
