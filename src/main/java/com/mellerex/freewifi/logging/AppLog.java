/*
 * Writes error messages both to logcat and to a per-day text file on external storage. logError
 * calls writeLogFile first, then Log.e. File failures are swallowed, so they never stop the logcat
 * write.
 */
package com.mellerex.freewifi.logging;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * 应用程序日志类
 */
public final class AppLog
{ 

	public AppLog()
	{
	}


	/**
	 * 描述：打印错误信息，并写入日志文件<br/>
	 * 参数：<br/><code>
	 * tag -- Used to identify the source of the log message.<br/>
	 * msg -- Logging message.<br/></code>
	 */
	public static int logError(String tag, String msg) 
	{ 
		writeLogFile(tag,msg);
		return android.util.Log.e(tag, msg); 
	}

	/**
	 * 将日志追加写入外部存储中按日期命名的日志文件
	 */
	public static void writeLogFile(String tag , String logContent) 
	{
		// When external storage is not mounted, the file write is skipped without any error.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) 
		{
			try
			{
				File logFile = null;
				String logFileName = "/freewifi/log/wifilog.txt";
				int slash = logFileName.lastIndexOf("/");
				String dirPath = "";
				String filePath = "";

				Calendar calendar = Calendar.getInstance();
				// Calendar months start at 0, hence the +1; %02d pads month and day, giving
				// year_MM_dd.
				String dateText = String.format("%d_%02d_%02d",
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH)+1,
						calendar.get(Calendar.DAY_OF_MONTH));

				if (-1 == slash) 
				{
					dirPath = "";
					filePath = dateText + "_" + logFileName;
				} 
				else 
				{
					// With the last slash at index 13, dirPath becomes /freewifi/log/<date>_ and
					// filePath becomes /freewifi/log/<date>_wifilog.txt, both relative to external
					// storage.
					dirPath = logFileName.substring(0, slash) + "/" + dateText + "_";
					filePath = dirPath + logFileName.substring(slash + 1, logFileName.length());
				}
				logFile = new File(Environment.getExternalStorageDirectory(), filePath);
				if (!logFile.exists()) 
				{
					slash = logFileName.lastIndexOf("/");
					if (-1 == slash) 
					{
						dirPath = logFileName;
					} 
					else 
					{
						dirPath = logFileName.substring(0, slash);
					}

					// The directory is rebuilt without the date prefix, so mkdirs creates
					// /freewifi/log before the file itself is created.
					String dir = Environment.getExternalStorageDirectory()
							+ dirPath;
					File file = new File(dir);
					if (!file.exists()) 
					{
						file.mkdirs();
					}
					logFile.createNewFile();
				}
				// Append mode keeps the day's earlier lines; each entry is one line of
				// timestamp----tag----message.
				BufferedWriter writer = new BufferedWriter(new FileWriter(
						logFile, true));

				writer.append(new Timestamp(System.currentTimeMillis()).toString())
				.append("----")
				.append(tag)
				.append("----")
				.append(logContent)
				.append("\n");
				writer.close();
			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


}
