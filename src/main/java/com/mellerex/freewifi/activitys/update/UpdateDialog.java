/*
 * A dialog that offers an app update described by an AppUpdateRespApp and downloads it with
 * UpdateApkDownloadTask, mirroring progress in a status-bar notification. setUpdateInfo must be
 * called before the dialog is shown: onCreate builds nothing when updateInfo is null, and
 * onBackPressed and onClick read it without a check. With forceupdate "1" the dialog cannot be
 * backed out of, hides its cancel button and turns into a progress view while downloading;
 * otherwise it closes and progress shows only in the notification. The handler closes the dialog
 * once progress reaches 100.
 */
package com.mellerex.freewifi.activitys.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.models.responsemodels.AppUpdateRespApp;

import java.io.File;

public final class UpdateDialog extends Dialog implements View.OnClickListener{
	private TextView updateDescText;
	private TextView appVersionText;
	TextView progressText;
	TextView progressPercent;
	private TextView serverDesc;
	Button sureButton;
	private Button cancelButton;
	private TextView appSizeText;
	ProgressBar downloadProgress;
	String tempApkName;

	private UpdateApkDownloadTask downloadTask;
	RemoteViews remoteViews = null;
	NotificationManager notificationManager = null;
	Notification notification = new Notification();
	/**
	 * Bound to the thread that builds the dialog; arg1 carries the percentage, arg2 the total and
	 * what the bytes downloaded, as packed by sendProgressMessage.
	 */
	Handler handler = new Handler(){

		@Override
		public final void handleMessage(Message message) {
			remoteViews.setProgressBar(R.id.pb, 100, message.arg1, false);
			if (message.arg1 == 100) {
				remoteViews.setTextViewText(R.id.tv, "下载完成");
				notificationManager.cancel(R.drawable.logo);
				// At 100 the notification is removed and the dialog is cancelled, which also ends
				// a forced-update dialog.
				cancel();
			}else{
				remoteViews.setTextViewText(R.id.tv, message.arg1+"%");
				// Byte counts are shown in whole kilobytes: 524288 of 2097152 bytes reads
				// 已下载512K/2048K.
				remoteViews.setTextViewText(R.id.tv_havedown,"已下载"+message.what/1024+"K/"+message.arg2/1024+"K   ");
				notificationManager.notify(R.drawable.logo, notification);
			}
		}	
	};
	/**
	 * context supplies system services, while activity supplies the package name, package manager
	 * and files directory.
	 */
	public Context context;		
	private LinearLayout contentLayout;

	AppUpdateRespApp updateInfo = null;

	Activity activity;

	public UpdateDialog(Context context, Activity activity) {
		super(context, R.style.dialog_menu);
		this.context = context;
		this.activity = activity;
	}

	// 把已下载字节数、进度和总大小交给 handler，更新通知栏
	void sendProgressMessage(int downloaded, int progress, int total) {
		Message message = Message.obtain();
		message.arg1 = progress;
		message.arg2 = total;
		message.what = downloaded;
		handler.sendMessage(message);
	}

	public final void setUpdateInfo(AppUpdateRespApp appUpdateRespApp) {
		updateInfo = appUpdateRespApp;
	}

	@Override
	public final void onBackPressed() {
		// Back is ignored when forceupdate is "1".
		if (!updateInfo.data.forceupdate.equals("1")) {
			super.onBackPressed();
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_cancel:
			dismiss();
			break;

		case R.id.but_cancel:
			// The base onBackPressed is called directly, skipping the forced-update check; the
			// button is only visible when the update is not forced.
			super.onBackPressed();
			if (downloadTask != null) {
				downloadTask.stopDownload();
				downloadTask.cancel(true);
				dismiss();
			}
			// The notification is cancelled whether or not a download had started.
			notificationManager.cancel(R.drawable.logo);

			break;

		case R.id.but_sure:
			// A forced update keeps the dialog open and swaps the description layout for the
			// progress texts; otherwise the dialog is dismissed and the download keeps running.
			if (updateInfo.data.forceupdate.equals("1")) {
				contentLayout.setVisibility(View.GONE);
				progressText.setVisibility(View.VISIBLE);
				progressPercent.setVisibility(View.VISIBLE);
				appSizeText.setVisibility(View.VISIBLE);
			} else {
				dismiss();
			}
			downloadTask = new UpdateApkDownloadTask(this);
			downloadTask.execute(updateInfo.data.url);

			break;

		default:
			break;
		}
	}

	@Override
	protected final void onCreate(Bundle bundle) {
		if (updateInfo != null) {
			Window window = getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialog_anim);
			// requestWindowFeature must run before any content is set, so it comes ahead of
			// super.onCreate and setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			super.onCreate(bundle);
			setContentView(R.layout.view_update_layout);

			notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
			// 8.0 起通知须属于一个通道，否则不显示
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
				notification = new Notification.Builder(context, "download").build();
			}
			remoteViews = new RemoteViews(activity.getPackageName(), R.layout.view_progress_update);

			serverDesc = (TextView) findViewById(R.id.server_des);
			progressText = (TextView) findViewById(R.id.progress_text);
			progressPercent = (TextView) findViewById(R.id.progress_precent);
			updateDescText = (TextView) findViewById(R.id.updateDesc);
			appVersionText = (TextView) findViewById(R.id.appVersion);
			appSizeText = (TextView) findViewById(R.id.tv_app_size);

			bgView = (TextView) findViewById(R.id.tv_bg);

			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
			contentLayout = (LinearLayout) findViewById(R.id.ll_bg);

			sureButton = (Button) findViewById(R.id.but_sure);
			cancelButton = (Button) findViewById(R.id.but_cancel);
			cancelButton.setOnClickListener(this);
			sureButton.setOnClickListener(this);

			StringBuilder desc = new StringBuilder();
			try {
				String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
				desc.append("当前版本：" + versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			desc.append("\n服务器版本：").append(updateInfo.data.versionName);
			serverDesc.setText("" + Html.fromHtml(updateInfo.data.desc));
			updateDescText.setText(desc.toString());
			appVersionText.setText("版本号" + updateInfo.data.versionName);
			// Integer division truncates the byte size to whole megabytes, e.g. 3,000,000 bytes
			// gives 2929, then 2.
			appSizeText.setText("大小" + updateInfo.data.versionSize / 1024 / 1024 + "M");
			sureButton.setText("立即更新" + "(" + updateInfo.data.versionSize / 1024 / 1024 + "MB)");

			// Both branches hide the progress texts and bgView; they differ only in whether the
			// cancel button shows.
			if (updateInfo.data.forceupdate.equals("1")) {
				progressText.setVisibility(View.GONE);
				progressPercent.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				bgView.setVisibility(View.GONE);
			} else {
				progressText.setVisibility(View.GONE);
				progressPercent.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				bgView.setVisibility(View.GONE);
			}
			
			tempApkName = activity.getPackageName() + ".apk";// 临时文件名
			File tempApk = new File(activity.getFilesDir(), tempApkName);
			if (tempApk.exists()) {
				tempApk.delete();// 删掉临时文件
				Log.e("LOG", "tempApk is deleted");
			}

			// The notification gets the custom layout and the bar icon here, but no content intent
			// is assigned.
			notification.contentView = remoteViews;
			notification.icon = R.drawable.icon_bar_logo;
			remoteViews.setImageViewResource(R.id.image, R.drawable.icon_bar_logo);

			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// The dialog takes four fifths of the display width, e.g. 864 px on a 1080 px screen,
			// with height following the content.
			params.width = windowManager.getDefaultDisplay().getWidth() * 4 / 5;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(params);

			// Touches outside the dialog never close it, forced or not.
			setCanceledOnTouchOutside(false);
		}
	}

	private TextView bgView;
}
