/*
 * Downloads the APK from the first URL argument into the app's files directory on a background
 * thread, then opens the installer for it. When started from DownloadAct, it disables the confirm
 * button while running and sends progress to that screen's bar, percent text and
 * sendProgressMessage. stopDownload sets a flag that the read loop checks between chunks. A failed
 * or stopped download deletes the partial file and gives null.
 */
package com.mellerex.freewifi.activitys.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：写到应用的 files 目录（tempApkName），边下边把进度交给界面和通知栏，完成后打开安装界面。
 * 进度为 {已下载字节, 百分比, 总字节}。
 */
class DownloadActApkTask extends AsyncTask<String, Integer, File> {

	private final Activity activity;
	private final String apkName;
	private DownloadAct downloadAct = null;
	/**
	 * volatile so that a value set by another thread is seen by the read loop.
	 */
	private volatile boolean stopped = false;

	DownloadActApkTask(DownloadAct downloadAct) {
		this(downloadAct, downloadAct.tempApkName);
		// The delegated constructor has to run first, so downloadAct is assigned afterwards. The
		// other constructor leaves it null.
		this.downloadAct = downloadAct;
	}

	DownloadActApkTask(Activity activity, String apkName) {
		this.activity = activity;
		this.apkName = apkName;
	}

	/** 停止下载，已下的部分被删掉 */
	final void stopDownload() {
		stopped = true;
	}

	@Override
	protected void onPreExecute() {
		if (downloadAct != null) {
			downloadAct.confirmButton.setEnabled(false);
		}
	}

	@Override
	protected final File doInBackground(String... urls) {
		// The same name is used each time, and FileOutputStream overwrites an older file.
		File apk = new File(activity.getFilesDir(), apkName);
		HttpURLConnection conn = null;
		int done = 0;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns null before the file is created, so onPostExecute
			// shows the failure toast.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The value is -1 when the server sends no length, and percent then stays 0 until the
			// final 100.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				int percent = -1, n;
				while (!stopped && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// Example: total 2,000,000 and done 1,010,000 give 50. Long arithmetic keeps
					// 100 * done from overflowing an int once done passes about 21 MB.
					int now = total > 0 ? (int) (100L * done / total) : 0;
					// Progress is published only when the percent changes and stays under 100. The
					// value 100 is published once, after the loop.
					if (now != percent && now < 100) {
						percent = now;
						publishProgress(done, percent, total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (stopped) {
				apk.delete();
				return null;
			}
			publishProgress(done, 100, total);
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			apk.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		downloadAct.downloadProgress.setProgress(values[1]);
		downloadAct.progressText.setText(values[1] + "%");
		// The notification gets the percent and the total size.
		downloadAct.sendProgressMessage(values[1], values[2]);
	}

	@Override
	protected final void onPostExecute(File apk) {
		if (downloadAct != null) {
			downloadAct.confirmButton.setEnabled(true);
		}
		if (apk == null) {
			// A stopped download ends without a message; only a failure shows the toast.
			if (!stopped) {
				ToastUtils.showToast(activity, R.string.str_uppdate_fail);
			}
			return;
		}
		// 打开安装界面；安装包经 FileProvider 交给安装程序
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK starts the installer in its own task, and GRANT_READ_URI_PERMISSION lets it
		// read the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
