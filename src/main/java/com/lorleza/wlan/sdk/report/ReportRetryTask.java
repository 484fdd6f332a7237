/*
 * Uploads queued report files from app storage and deletes each one the server accepts. Each run
 * picks a pass mode from DeviceInfo and SdkConfig and walks the file list. It sends each eligible
 * file as a log of the ResultType its name prefix maps to. Passes on a device that is not busy
 * count down ReportManager.retryCount and repost this task with a delay until the count reaches
 * zero.
 */
package com.lorleza.wlan.sdk.report;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.connection.SdkManager;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.lorleza.wlan.sdk.server.ServerClient;

final class ReportRetryTask implements Runnable {

	private ReportManager owner = null;

	ReportRetryTask(ReportManager reportManager) {
		this.owner = reportManager;
	}

	@Override
	public final void run() {
		try {
			// A busy device gets one unrestricted pass with no countdown and no repost, so the
			// retry chain ends after it.
			if (DeviceInfo.getInstance().isBusy()) {
				processTask(false);
			} else {
				if (SdkConfig.statEnabled) {
					processTask(true);
				}
				// The count drops even when statistics are off, so the chain still runs out.
				ReportManager.retryCount--;
				if (ReportManager.retryCount > 0) {
					// For a remaining count n below 8, the delay is requestTimeoutMs times (n -
					// 1); otherwise it is one requestTimeoutMs. For example, n = 5 gives 4
					// timeouts and n = 9 gives 1.
					SdkManager.getInstance().getHandler()
							.postDelayed(this,
									SdkConfig.requestTimeoutMs + (10 - ReportManager.retryCount > 2 ? ReportManager.retryCount - 2 : 0)
											* SdkConfig.requestTimeoutMs);
				}
			}
		} catch (Throwable e) {
		}
	}

	// With the flag set, only generic-retry and AP error files are sent.
	private boolean shouldSendRetry(final String filename, final boolean flag) {
		if (!flag)
			return true;

		if (filename.startsWith(CryptoUtils
				.decrypt(Constants.GENERIC_RETRY_FILE))
				|| filename.startsWith(CryptoUtils
						.decrypt(Constants.AP_ERROR_FILE))) {
			return true;
		}
		return false;
	}

	private void processTask(boolean flag) {
		boolean isSecurity = flag;
		// Connectivity is checked once per pass, at the first file that would be sent.
		boolean isConnSecurity = false;
		for (String fileName : ReportManager.context.fileList()) {
			try {
				if (!fileName.startsWith(CryptoUtils.decrypt(Constants.LOGIN_FILE))
						&& !fileName.startsWith(CryptoUtils.decrypt(Constants.LOGOUT_FILE))
						&& !fileName.startsWith(CryptoUtils.decrypt(Constants.GENERIC_RETRY_FILE))
						&& !fileName.startsWith(CryptoUtils.decrypt(Constants.GENERIC_FILE))
						&& !fileName.startsWith(CryptoUtils.decrypt(Constants.AP_ERROR_FILE))) {
					continue;
				}

				// Files older than oneDayMs are deleted unsent, the same age limit ReportManager
				// applies when writing.
				if (FileStore.isExpired(fileName, SdkConfig.oneDayMs)) {
					FileStore.delete(fileName);
					continue;
				}

				if (!shouldSendRetry(fileName, isSecurity)) {
					continue;
				}

				if (!isConnSecurity) {
					// Restricted passes need canSendSecure and full passes need canSendPlain. A
					// failed check ends the whole pass and leaves every remaining file for the
					// next run.
					isConnSecurity = isSecurity ? DeviceInfo.getInstance()
							.canSendSecure() : DeviceInfo.getInstance()
							.canSendPlain();
				}

				if (!isConnSecurity) {
					break;
				}

				byte[] data = FileStore.readFile(fileName);
				ResultType type = null;
				if (fileName.startsWith(CryptoUtils.decrypt(Constants.LOGIN_FILE))) {
					type = ResultType.LoginResult;
				} else if (fileName.startsWith(CryptoUtils.decrypt(Constants.LOGOUT_FILE))) {
					type = ResultType.LogoutResult;
				} else if (fileName.startsWith(CryptoUtils.decrypt(Constants.GENERIC_RETRY_FILE))
						|| fileName.startsWith(CryptoUtils.decrypt(Constants.GENERIC_FILE))) {
					type = ResultType.GenericResult;
				} else if (fileName.startsWith(CryptoUtils.decrypt(Constants.AP_ERROR_FILE))) {
					type = ResultType.ApErrorResult;
				}

				// Only a Success result deletes the file. Any other code, or an exception caught
				// below, keeps it for a later pass while the loop moves on.
				if (ServerClient.getInstance().sendLog(new String(data), type) == ResultCode.Success) {
					FileStore.delete(fileName);
				}
			} catch (Throwable e) {
			}
		}
	}
}
