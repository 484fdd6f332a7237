/*
 * Installs a process-wide uncaught exception handler. When an exception arrives, it turns the
 * stack trace into text, collects app version and device details, and logs the trace through
 * AppLog. It then waits two seconds and ends the process. init must run first: it saves the
 * previous default handler and puts this singleton in its place. The previous handler is called
 * only when handleException reports the exception as unhandled, which happens for a null Throwable
 * alone. The crash path reaches package data through WIFIApplication.getInstance(), so the
 * application object must already be set.
 */
package com.mellerex.freewifi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.mellerex.freewifi.logging.AppLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{

	// 程序的Context对象
	private Context context;

	private Map<String, String> extras = new HashMap<String, String>();

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultHandler;

	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	/**
	 * Created lazily by getInstance; one handler is shared by the whole process.
	 */
	private static CrashHandler instance = null;

	private CrashHandler()
	{

	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance()
	{
		if (instance == null)
		{
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public final void init(Context context)
	{
		this.context = context;
		// The current default is read before it is replaced; reading it afterwards would return
		// this handler, and delegating to it would call itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex)
	{
		// handleException returns true for every non-null Throwable, so any real crash takes the
		// else branch.
		if (!handleException(ex) && defaultHandler != null)
		{
			// 如果用户没有处理则让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		}
		else
		{
			StringWriter sw = new StringWriter();
			PrintWriter printWriter = new PrintWriter(sw);
			ex.printStackTrace(printWriter);
			String errorStr = sw.toString();
			printWriter.close();

			// 出错的ROM与程序版本等信息
			WIFIApplication application = WIFIApplication.getInstance();
			StringBuffer sb = new StringBuffer();
			try
			{
				PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(),
						PackageManager.GET_ACTIVITIES);
				// 应用版本号
				sb.append("App Version: ")
						.append(packageInfo.versionName)
						.append('_')
						.append(packageInfo.versionCode)
						// 操作系统与设别信息
						.append("; OS Version: ")
						.append(Build.VERSION.RELEASE)
						.append("_")
						.append(Build.VERSION.SDK_INT)
						.append("; Vendor: ")
						.append(Build.MANUFACTURER)
						.append("; Model: ")
						.append(Build.MODEL)
						.append("; CPU ABI: ")
						.append(Build.CPU_ABI);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			
			AppLog.logError("error", errorStr);
			// 让程序睡眠2s
			try
			{
				// Waits 2000 ms before the process is killed; an interruption is logged, and the
				// kill still follows.
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
				AppLog.writeLogFile("CrashHandler", "error : ");
				Log.e("CrashHandler", "error : ", e);
			}
			// 从操作系统中结束掉当前应用程序进程
			android.os.Process.killProcess(android.os.Process.myPid());
			// 从JVM中运行系统结束应用程序
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理, 自行处理异常，明确了，因此返回true
	 * 
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex)
	{
		if (ex == null)
		{
			return false;
		}
		new Thread()
		{
			@Override
			public final void run()
			{
				Looper.prepare();
				Looper.loop();
			}
		}.start();
		return true;
	}
}
