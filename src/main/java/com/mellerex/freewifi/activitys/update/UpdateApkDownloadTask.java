/*
 * Shows an APK download inside the update dialog: the confirm button is disabled at the start, and
 * each progress tick updates the bar, the texts and the notification.
 */
package com.mellerex.freewifi.activitys.update;

/**
 * 更新对话框里的下载：同 DownloadActApkTask，进度显示在对话框和通知栏。
 */
final class UpdateApkDownloadTask extends DownloadActApkTask {

	private final UpdateDialog dialog;

	UpdateApkDownloadTask(UpdateDialog dialog) {
		super(dialog.activity, dialog.tempApkName);
		this.dialog = dialog;
	}

	@Override
	protected void onPreExecute() {
		dialog.sureButton.setEnabled(false);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.downloadProgress.setProgress(values[1]);
		dialog.progressPercent.setText(values[1] + "%");
		// values holds downloaded bytes, percent and total bytes. Dividing by 1024 truncates, so
		// 1500 of 3000 bytes reads 1K/2K.
		dialog.progressText.setText("已下载" + values[0] / 1024 + "K/" + values[2] / 1024 + "K");
		dialog.sendProgressMessage(values[0], values[1], values[2]);
	}
}
