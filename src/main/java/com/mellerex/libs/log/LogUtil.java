/*
 * Provides static info and error wrappers around android Log. When enabled, each call first
 * appends a timestamped line to a daily file on external storage. The flags are fixed here, and
 * the file name pattern comes from logFileName.
 */
package com.mellerex.libs.log;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * log utils class
 */
public final class LogUtil {

	private static boolean verboseEnabled = true;
	private static boolean errorEnabled = true;
	private static boolean infoEnabled = true;
	private static boolean debugEnabled = true;
	private static boolean warnEnabled = true;
	
	// log the log info into log file for further analyze
	private static boolean fileLogEnabled = true;
	
	private static String logFileName = "log.txt";

	public static int info(String tag, String message) {
		if (!infoEnabled) {
			// Returns 0 when disabled. Otherwise it returns the value from Log.i.
			return 0;
		}
		
		if(fileLogEnabled){
			writeToFile(tag, message);
		}

		return Log.i(tag, message);
	}

	public static int error(String tag, String message) {
		if (!errorEnabled) {
			return 0;
		}
		if(fileLogEnabled){
			writeToFile(tag, message);
		}
		return Log.e(tag, message);
	}
	
	private static void writeToFile(String tag, String message){
		// When external storage is not mounted, the message only goes to logcat.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			return;
		}
		
		try {
			Calendar calendar = Calendar.getInstance();
			// Calendar months are zero-based, hence the +1. The prefix is the year, then the month
			// and day as two digits, joined by underscores.
			String fileNamePrefix = String.format("%d_%02d_%02d", calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
			
			String fileName;
			
			// The date goes before the last path segment. "log.txt" becomes "<prefix>_log.txt",
			// and "logs/app.txt" becomes "logs/<prefix>_app.txt", both under the storage
			// directory.
			int index = LogUtil.logFileName.lastIndexOf("/");
			if(-1 == index){
				fileName = fileNamePrefix + "_" + LogUtil.logFileName;
			}else{
				fileName = LogUtil.logFileName.substring(0, index) + "/" + fileNamePrefix + "_" + LogUtil.logFileName.substring(index+1, LogUtil.logFileName.length());
			}
			
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			
			if(!file.exists()){
				int logFileNameEnd = LogUtil.logFileName.lastIndexOf("/");
				if(logFileNameEnd == -1){
					logFileNameEnd = LogUtil.logFileName.length();
				}
				
				String logFileNameParent = Environment.getExternalStorageDirectory() + LogUtil.logFileName.substring(0, logFileNameEnd);
				File logFileParent = new File(logFileNameParent);
				if(!logFileParent.exists()){
					logFileParent.mkdirs();
				}
				
				file.createNewFile();
			}
			
			// Opens in append mode on every call and writes one line: timestamp----tag----message.
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
			
			bufferedWriter.append(new Timestamp(System.currentTimeMillis()).toString())
						  .append("----").append(tag)
						  .append("----").append(message)
						  .append("\n");
			
			bufferedWriter.close();
		} catch (Exception e) {
			// Write failures are only printed and never reach the caller, so logging can't throw.
			e.printStackTrace();
		}
	}
}
