/*
 * Application subclass that sets up process-wide services once in onCreate. These are the map SDK,
 * the web access layer with version and channel values, the database, crash handling, crash
 * reporting, statistics and the ad endpoint. It publishes itself in a static field so other code
 * and the static version getters can reach it; those getters work only after onCreate has set it.
 * It also carries shared mutable state (ready, enabled, started, onlineListModel) that other
 * classes read and set directly.
 */
package com.mellerex.freewifi;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.mapapi.SDKInitializer;
import com.mellerex.ad.AdView;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.database.AppDatabaseHelper;
import com.mellerex.freewifi.models.ObtainOnlineListModel;
import com.mellerex.freewifi.util.ActivityStack;
import com.mellerex.freewifi.util.ChannelUtils;
import com.mellerex.libs.network.ESWebAccess;
import com.mellerex.libs.sqlite.ESDBManager;
import com.mellerex.network.stat.NetStat;
import com.pgyersdk.crash.PgyCrashManager;

import java.util.HashMap;
import java.util.Map;

public class WIFIApplication extends Application
{

	public static WIFIApplication instance = null;
	private ActivityStack activityStack = null;
	public boolean started = false;
	public static WIFIApplication getInstance()
	{
		return instance;
	}
	private Boolean ready = true;
	
	public  Boolean enabled = true;


	public final void setReady(Boolean ready)
	{
		this.ready = ready;
	}

	
	public final void setEnabled(Boolean enabled)
	{
		this.enabled = enabled;
	}
	public final ActivityStack getActivityStack()
	{
		return activityStack;
	}
	public final Boolean getReady() {
		return this.ready;
	}

	/**
	 * Reads versionName for this package through the static instance; returns an empty string if
	 * the package lookup throws.
	 */
	public static String getVersionName()
	{

		try
		{

			PackageInfo packageInfo = instance.getPackageManager()
					.getPackageInfo(instance.getPackageName(), 0);

			return packageInfo.versionName;

		}
       catch (PackageManager.NameNotFoundException e)
		{

			e.printStackTrace();

		}

		return "";

	}
	/**
	 * 获取版本号
	 */
	public static int getVersionCode()
	{

		// Stays 0 when the package lookup throws, so callers get 0 rather than an exception.
		int versionCode = 0;

		try
		{

			PackageInfo packageInfo = instance.getPackageManager()
					.getPackageInfo(instance.getPackageName(), 0);

			versionCode = packageInfo.versionCode;

		}
		catch (PackageManager.NameNotFoundException e)
		{

			e.printStackTrace();

		}

		return versionCode;

	}
	
	public ObtainOnlineListModel onlineListModel = new ObtainOnlineListModel();
	@Override
	public void onCreate()
	{
		SDKInitializer.initialize(getApplicationContext());

		// Must come before the getVersionName calls below and before CrashHandler registration,
		// since both reach the application through the static instance.
		instance = this;
		super.onCreate();
		// 实例化堆栈
	    
		activityStack = ActivityStack.getInstance();
		// 获取渠道编号
		ChannelUtils.getChannelCode(instance);
		// Extra values handed to initVolley; e-type is encryptFlag converted to its string form.
		Map<String, String> extendMap = new HashMap<String, String>();
		extendMap.put("client-version", getVersionName());
		extendMap.put("channel-id", AppConfig.partnerId);
		extendMap.put("e-type", new StringBuilder().append(AppConfig.encryptFlag).toString());
		ESWebAccess.initVolley(instance.getApplicationContext(), AppConfig.appName, AppConfig.encryptFlag,
				extendMap, new String[] { getVersionName(), AppConfig.partnerId, AppConfig.secretKey1 });
		
		ESWebAccess.setMakeURLTagType(2);
		ESWebAccess.setRetries(0);
		ESWebAccess.setDebug(false);
		
		
		// 数据库
		ESDBManager.initDBManager(instance, new AppDatabaseHelper());
		
		// Replaces the default uncaught exception handler with CrashHandler, which keeps the
		// earlier one for delegation.
		CrashHandler.getInstance().init(getApplicationContext());
		
		/** 蒲公英初始化 */
		PgyCrashManager.register(this);
		
		// 数据统计
		NetStat.setBaseUrl(instance, "http://api.wifi-service.example:8080/freewifiapi/clientUser/addActionLog");
		NetStat.init(instance, (short) 222, 4, 0, 10);
		AdView.setLoadURL("http://api.wifi-service.example:8082/adApi");
		
		try
		{// 在主线程预先加载AsyncTask类
			// Loading the class here runs its static initialization on the main thread, before any
			// other thread can trigger it.
			Class.forName("android.os.AsyncTask");
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void onTerminate()
	{
		ESWebAccess.stopRequestQueue();
		NetStat.exit();
		super.onTerminate();
	}

}
