/*
 * A static front end for event tracking. onEvent fills an Event with the caller's fields plus
 * time, ANDROID_ID, version and device model, and hands it to ActionStatDao. init stores appId and
 * versionCode, sets the log switch, and schedules reportTask on a main-looper Handler; each run
 * uploads and then reposts itself, so reports repeat every reportPeriod until exit. setBaseUrl and
 * init both set the shared context, and onEvent needs one of them to have run first. Stored events
 * are cleared only in the upload's success callback.
 */
package com.mellerex.network.stat;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;
import com.mellerex.libs.utils.ESDateUtils;
import com.mellerex.libs.utils.ESGsonUtils;
import com.mellerex.network.db.ActionStatDao;
import com.mellerex.network.model.Event;
import com.mellerex.network.preference.SdkPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户行为统计：onEvent把事件加密存入netstat.db，init后每隔上报周期把存下的事件经ESWebAccess
 * （与其它请求相同的加密和请求头）POST到setBaseUrl设置的地址，成功后清除已发送的记录。
 */
public final class NetStat {
	private static Context context = null;
	private static String baseUrl = null;
	private static short appId = 0;
	private static String versionCode = "";
	/**
	 * Milliseconds, and 0 until init runs.
	 */
	private static long reportPeriod = 0;
	private static Handler handler = null;

	private static Runnable reportTask = new Runnable() {
		@Override
		public void run() {
			upload();
			// Reposts after upload returns, so the period counts from the end of each run, and the
			// next run is scheduled even when there was nothing to send.
			handler.postDelayed(this, reportPeriod);
		}
	};

	public static void setBaseUrl(Context context, String url) {
		NetStat.context = context.getApplicationContext();
		baseUrl = url;
	}

	/**
	 * @param appId 统计的应用编号
	 * @param versionCode 写入每条事件的版本（key_version列）
	 * @param showLog 1：打印存储错误
	 * @param reportMinutes 上报周期（分钟）
	 */
	public static void init(Context context, short appId, int versionCode, int showLog, int reportMinutes) {
		NetStat.context = context.getApplicationContext();
		NetStat.appId = appId;
		NetStat.versionCode = String.valueOf(versionCode);
		SdkPreference.getInstance(context).setShowLog(1 == showLog);
		// 1000L makes the product a long. Example: 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms.
		reportPeriod = reportMinutes * 60 * 1000L;
		// Removes any earlier schedule, so calling init again still leaves a single repeating
		// task.
		exit();
		// The main looper, so upload is called on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(reportTask, reportPeriod);
	}

	/** 停止定时上报 */
	public static void exit() {
		if (null != handler) {
			handler.removeCallbacks(reportTask);
		}
	}

	public static void onEvent(String account, String accountType, String ip, String eventId,
			String subEvent, String otherMsg) {
		// Fields this overload does not take are passed on as null.
		onEvent(account, accountType, ip, eventId, subEvent, otherMsg, null, null, null, null);
	}

	public static void onEvent(String account, String accountType, String ip, String eventId,
			String subEvent, String otherMsg, String network, String mac, String networkType, String channelMark) {
		onEvent(account, accountType, ip, eventId, subEvent, otherMsg, network, mac, networkType, channelMark,
				null, null);
	}

	public static void onEvent(String account, String accountType, String ip, String eventId,
			String subEvent, String otherMsg, String network, String mac, String networkType, String channelMark,
			String latitude, String longitude) {
		Event event = new Event();
		event.account = account;
		event.accountType = accountType;
		event.ip = ip;
		event.operPoint = eventId;
		event.remark1 = subEvent;
		event.remark2 = otherMsg;
		event.network = network;
		event.mac = mac;
		event.networkType = networkType;
		event.channelMark = channelMark;
		event.latitude = latitude;
		event.longitude = longitude;
		// Local time to the second, so two events in the same second share a createTime.
		event.createTime = ESDateUtils.getInstance().timemap2StrDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		// ANDROID_ID is stored in the imei field.
		event.imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		event.versionCode = versionCode;
		event.model = Build.MODEL;
		event.osVersion = Build.VERSION.RELEASE;
		ActionStatDao.getInstance(context).saveEvent(event);
	}

	/** 上报存下的事件：{"appId":..., "events":[...]} */
	private static void upload() {
		final ActionStatDao dao = ActionStatDao.getInstance(context);
		List events = dao.getEvents();
		// Nothing is posted when the store is empty.
		if (events.isEmpty()) {
			return;
		}
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("appId", appId);
		body.put("events", events);
		ESWebAccess.post(baseUrl, ESGsonUtils.getInstance().toJson(body), new ESNetworkListener<String>() {
			@Override
			public void onResponse(String response) {
				// Only this success callback clears the stored events.
				dao.clearSendData();
			}
		}, String.class);
	}
}
