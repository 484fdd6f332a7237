/*
 * Shows a new app version described by intent extras and downloads it when the confirm button is
 * pressed, mirroring progress in a custom status-bar notification. init reads the extras, fills
 * the version, size and release-note views, deletes any earlier temp APK and builds the
 * notification that the handler later redraws. Progress reaches the handler through
 * sendProgressMessage. When the forceupdate extra is "1", the title-bar back control is hidden and
 * both the back key and onBackPressed refuse to leave.
 */
package com.mellerex.freewifi.activitys.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;

import java.io.File;

/**
 * 新版本下载
 */
@ContentView(R.layout.activity_update_app)
public class DownloadAct extends BaseActivity {
	private static String LOG_TAG = "DownloadView";

	private Drawable backDrawable;
	@ViewInject(R.id.download_progress)
	ProgressBar downloadProgress;
	@ViewInject(R.id.server_des)
	private TextView serverDesc;
	@ViewInject(R.id.progress_text)
	TextView progressText;
	@ViewInject(R.id.updateDesc)
	private TextView updateDesc;
	private DownloadActApkTask downloadTask;
	private String versionName;
	private String versionCode;
	private String downloadUrl;
	private String isupgrade;
	@ViewInject(R.id.btn_confirm)
	Button confirmButton;
	@ViewInject(R.id.appVersion)
	private TextView appVersionText;
	@ViewInject(R.id.tv_app_size)
	private TextView appSizeText;
	private int versionSize;
	String tempApkName;
	@ViewInject(R.id.title_bar_left)
	private TextView titleBarLeft;
	private String versionInfo;
	private String forceUpdate;

	NotificationManager notificationManager = null;
	RemoteViews remoteViews = null;
	Notification notification = new Notification();
	/**
	 * Created without a looper argument, the handler runs on the thread that constructs the
	 * activity; the logo drawable id doubles as the notification id, so notify and cancel must
	 * pass the same value.
	 */
	Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message message) {
			remoteViews.setProgressBar(R.id.pb, 100, message.arg1, false);
			// Progress 100 removes the notification rather than showing a final state; any other
			// value redraws it, e.g. 42 shows 下载42%.
			if (message.arg1 == 100) {
				remoteViews.setTextViewText(R.id.tv, "下载完成");
				notificationManager.cancel(R.drawable.logo);
			} else {
				remoteViews.setTextViewText(R.id.tv, "下载" + message.arg1 + "%");
				notificationManager.notify(R.drawable.logo, notification);
			}
		}
	};

	// 把下载进度交给 handler，更新通知栏
	void sendProgressMessage(int progress, int total) {
		Message message = Message.obtain();
		message.arg1 = progress;
		message.arg2 = total;
		handler.sendMessage(message);
	}

	@Override
	public void init() {

		backDrawable = getResources().getDrawable(
				R.drawable.bg_back_click_gray_and_write);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(),
				backDrawable.getMinimumHeight());

		titleBarLeft.setCompoundDrawablePadding(12);
		titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);

		titleBarLeft.setText(R.string.str_appupdate);

		versionInfo = getIntent().getStringExtra("versionInfo");// 发布说明
		downloadUrl = getIntent().getStringExtra("URL");// 下载路径
		forceUpdate = getIntent().getStringExtra("forceupdate");// 是否强制更新
		versionName = getIntent().getStringExtra("versionname");// 版本名
		isupgrade = getIntent().getStringExtra("isupgrade");
		versionCode = getIntent().getStringExtra("versioncode");// 版本号
		versionSize = getIntent().getIntExtra("versionsize", 0);// APK大小
		if (forceUpdate != null && forceUpdate.equals("1")) {// 强制更新
			titleBarLeft.setVisibility(View.GONE);
		} else {
			titleBarLeft.setVisibility(View.VISIBLE);
		}

		appVersionText.setText("版本号" + versionName);
		// Integer division truncates: 5,500,000 bytes becomes 5371, then 5, shown as 大小5M;
		// anything under 1 MB shows 0M.
		appSizeText.setText("大小" + versionSize / 1024 / 1024 + "M");

		// The temp APK sits in the app's files directory under the package name, and a copy left
		// from an earlier run is deleted here.
		tempApkName = getPackageName() + ".apk";// 临时文件名
		File tempApk = new File(getFilesDir(), tempApkName);
		if (tempApk.exists()) {
			tempApk.delete();// 删掉临时文件
			Log.e(LOG_TAG, "tempApk is deleted");
		}

		StringBuilder desc = new StringBuilder();
		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			desc.append("当前版本：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		desc.append("\n服务器版本：").append(versionInfo);
		updateDesc.setText(desc);
		// The current-versus-server text is set but the view is hidden; the release notes appear
		// instead, parsed as HTML from versionInfo.
		updateDesc.setVisibility(View.GONE);
		serverDesc.setText(Html.fromHtml(versionInfo));

		notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// 8.0 起通知须属于一个通道，否则不显示
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
			// Below O the plain Notification created with the field is kept; in both cases
			// contentView, contentIntent and icon are assigned directly further down.
			notification = new Notification.Builder(this, "download").build();
		}
		remoteViews = new RemoteViews(getPackageName(),
				R.layout.view_progress_update);

		// FLAG_UPDATE_CURRENT reuses the existing PendingIntent; tapping the notification reopens
		// DownloadAct. From 12 on, the PendingIntent must say whether it is mutable.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, DownloadAct.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		notification.icon = R.drawable.logo;
		remoteViews.setImageViewResource(R.id.image, R.drawable.logo);
	}

	@Override
	public void onBackPressed() {
		// Unless the update is forced, the activity is finished first and then any running task is
		// stopped and cancelled; with no task yet, only the finish happens.
		if (forceUpdate == null || (!forceUpdate.equals("1"))) {
			super.onBackPressed();
			if (downloadTask != null) {
				downloadTask.stopDownload();
				downloadTask.cancel(true);
			}
		}

	}

	@OnClick({ R.id.btn_confirm, R.id.title_bar_left, R.id.btn_cancel })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_confirm:
			// Each press creates and starts a new task and overwrites downloadTask, so only the
			// latest one is reached by the stop paths.
			downloadTask = new DownloadActApkTask(this);
			downloadTask.execute(downloadUrl);
			break;

		case R.id.btn_cancel:
			// This branch does not check forceUpdate: it stops any task, shows the update-failed
			// toast and finishes through the base onBackPressed, bypassing the override above.
			if (downloadTask != null) {
				downloadTask.stopDownload();
				downloadTask.cancel(true);
			}
			ToastUtils.showToast(mActivity,R.string.str_uppdate_fail);
			super.onBackPressed();
			break;

		case R.id.title_bar_left:
			if (forceUpdate == null
					|| (!forceUpdate.equals("1"))) {
				super.onBackPressed();
				if (downloadTask != null) {
					downloadTask.stopDownload();
					downloadTask.cancel(true);
				}
			}

			break;

		default:
			break;
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes KEYCODE_BACK, so a forced update cannot be left with the back
		// key.
		return forceUpdate != null && forceUpdate.equals("1") && keyCode == KeyEvent.KEYCODE_BACK ? true : super
				.onKeyDown(keyCode, event);
	}

}
