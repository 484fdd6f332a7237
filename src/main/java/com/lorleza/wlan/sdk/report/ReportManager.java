/*
 * Queues login, logout and generic result records as files in app storage, and starts the timed
 * task that uploads them. Each report method deletes its file once it is older than a day, reads a
 * running counter, builds a JSON record and wraps it through RequestBuilder. It then writes the
 * record to the file and stores the counter plus one. startRetry hands the shared retryCount to
 * ReportRetryTask, which runs on the SdkManager handler and lists files through the static
 * context. Every failure inside these methods is swallowed, so reporting never throws to the
 * caller.
 */
package com.lorleza.wlan.sdk.report;

import android.content.Context;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.connection.SdkManager;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.lorleza.wlan.sdk.portal.LoginType;
import com.lorleza.wlan.sdk.portal.PortalLoginManager;
import com.lorleza.wlan.sdk.request.RequestBuilder;

import org.json.JSONObject;

public class ReportManager {

	private static ReportManager instance = null;
	/**
	 * Shared with ReportRetryTask, which lists the queued files through it. It is copied from
	 * SdkManager when the singleton is first built.
	 */
	static Context context = null;
	/**
	 * Remaining retry passes. ReportRetryTask decrements it after each non-busy pass and stops
	 * reposting itself once it reaches zero.
	 */
	static int retryCount = 0;
	private FileStore store = null;
	/**
	 * Built with this manager, and the same instance is posted again on each retry.
	 */
	private Runnable retryTask = new ReportRetryTask(this);

	private ReportManager() {
		store = FileStore.getInstance();
		context = SdkManager.getInstance().getContext();
	}

	/**
	 * Double-checked locking builds a single manager lazily. The first call copies SdkManager's
	 * current context into the static field.
	 */
	public static ReportManager getInstance() {
		if (instance == null) {
			synchronized (ReportManager.class) {
				if (instance == null) {
					instance = new ReportManager();
				}
			}
		}
		return instance;
	}

	public final void startRetry(int count) {
		try {
			// Overwrites any count left from an earlier start. The first pass runs one
			// requestTimeoutMs after the post.
			retryCount = count;
			SdkManager.getInstance().getHandler()
					.postDelayed(retryTask, SdkConfig.requestTimeoutMs);
		} catch (Throwable e) {
		}
	}

	public final void reportLogin(final long startTime, final ResultCode code,
			final String carrierCode, final String cardCode,
			final String bssid, final LoginType type,
			final String portalIpAddress, final int duration,
			final boolean isSecurity) {

		try {
			// A file older than oneDayMs is deleted before the new record is written, so stale
			// records are dropped rather than extended.
			if (FileStore.isExpired(
					CryptoUtils.decrypt(Constants.LOGIN_FILE),
					SdkConfig.oneDayMs)) {
				FileStore.delete(CryptoUtils
						.decrypt(Constants.LOGIN_FILE));
			}

			// The counter starts at 1 on first use. It advances only after the file write
			// succeeds, so a failure leaves it unchanged.
			int loginNo = FileStore.getInt("loginNo", 1);

			JSONObject extra = new JSONObject();
			extra.put("", SdkManager.getInstance().getCurrentBssid());
			extra.put("", cardCode);
			
			JSONObject obj = new JSONObject();
			obj.put(CryptoUtils.decrypt(new byte[]{}), ResultType.LoginResult);
			obj.put(CryptoUtils.decrypt(new byte[]{}), extra.toString()); 
			obj.put(CryptoUtils.decrypt(new byte[]{}), code);
			obj.put(CryptoUtils.decrypt(new byte[]{}), startTime);
			obj.put(CryptoUtils.decrypt(new byte[]{}), carrierCode);
			obj.put(CryptoUtils.decrypt(new byte[]{}), bssid);
			obj.put(CryptoUtils.decrypt(new byte[]{}), duration); 
			obj.put(CryptoUtils.decrypt(new byte[]{}), portalIpAddress);
			obj.put(CryptoUtils.decrypt(new byte[]{}), type);
			obj.put(CryptoUtils.decrypt(new byte[]{}), 0L);
			obj.put(CryptoUtils.decrypt(new byte[]{}), 0L);
			obj.put(CryptoUtils.decrypt(new byte[]{}), isSecurity);
			obj.put(CryptoUtils.decrypt(new byte[]{}), "1.25.4");
			String msg = RequestBuilder.getInstance().buildGenericResult(obj,
					CryptoUtils.decrypt(new byte[]{}));
			
			FileStore.writeFile(CryptoUtils.decrypt(Constants.LOGIN_FILE),
					msg.getBytes(), true);
			store.putInt("loginNo", loginNo + 1);
		} catch (Throwable e) {
		}
	}

	public final void reportLogout(final long startTime,
			final ResultCode code, final long duration,
			final long sendTotalBytes, final long receivedTotalBytes) {
		try {
			if (FileStore.isExpired(
					CryptoUtils.decrypt(Constants.LOGOUT_FILE),
					SdkConfig.oneDayMs)) {
				FileStore.delete(CryptoUtils
						.decrypt(Constants.LOGOUT_FILE));
			}

			// Same counter rule as for logins: it defaults to 1 and advances only after a
			// successful write.
			int logoutNo = FileStore.getInt("logoutNo", 1);

			JSONObject obj = new JSONObject();
			obj.put(CryptoUtils.decrypt(new byte[]{}), ResultType.LogoutResult);
			obj.put(CryptoUtils.decrypt(new byte[]{}), startTime);
			obj.put(CryptoUtils.decrypt(new byte[]{}), duration);
			obj.put(CryptoUtils.decrypt(new byte[]{}), code);
			obj.put(CryptoUtils.decrypt(new byte[]{}), sendTotalBytes);
			obj.put(CryptoUtils.decrypt(new byte[]{}), receivedTotalBytes);
			obj.put(CryptoUtils.decrypt(new byte[]{}), "1.25.4");
			String msg = RequestBuilder.getInstance().buildGenericResult(obj,
					CryptoUtils.decrypt(new byte[]{}));

			FileStore.writeFile(CryptoUtils.decrypt(Constants.LOGOUT_FILE),
					msg.getBytes(), true);
			store.putInt("logoutNo", logoutNo + 1);
		} catch (Throwable e) {
		}
	}

	public final void reportGeneric(final long startTime,
			final ResultCode code, final String actionType,
			final String carrierCode, final String bssid,
			final int duration, final boolean isSecurity) {
		try {
			// isSecurity selects the retry file. On passes with statistics enabled,
			// ReportRetryTask sends generic records only from this file; records in the plain file
			// go out only on busy-device passes.
			String genericFileName = isSecurity ? CryptoUtils
					.decrypt(Constants.GENERIC_RETRY_FILE)
					: CryptoUtils.decrypt(Constants.GENERIC_FILE);
			if (FileStore.isExpired(genericFileName, SdkConfig.oneDayMs)) {
				FileStore.delete(genericFileName);
			}

			int genericNo = FileStore.getInt("genericNo", 1);

			JSONObject obj = new JSONObject();
			// The common fields go in first, so any key of the same name put below replaces them.
			HttpUtils.appendCommonInfo(obj);
			obj.put(CryptoUtils.decrypt(new byte[]{}),
					ResultType.GenericResult);
			obj.put(CryptoUtils.decrypt(new byte[]{}), startTime);
			obj.put(CryptoUtils.decrypt(new byte[]{}), actionType);
			obj.put(CryptoUtils.decrypt(new byte[]{}), code);
			obj.put(CryptoUtils.decrypt(new byte[]{}), "1.25.4");
			obj.put(CryptoUtils.decrypt(new byte[]{}), carrierCode);
			obj.put(CryptoUtils.decrypt(new byte[]{}), bssid);
			obj.put(CryptoUtils.decrypt(new byte[]{}), duration);
			obj.put(CryptoUtils.decrypt(new byte[]{}),
					PortalLoginManager.getInstance().getCarrierCode(carrierCode, bssid));
			obj.put(CryptoUtils.decrypt(new byte[]{}),
					DeviceInfo.getInstance().getDeviceId());
			obj.put(CryptoUtils.decrypt(new byte[]{}),
					SdkManager.getInstance().getUuid());

			String msg = RequestBuilder.getInstance().buildGenericResult(obj,
					CryptoUtils.decrypt(new byte[]{}));

			FileStore.writeFile(genericFileName, msg.getBytes(),
					true);
			// Reached only when every put and the write succeeded, so the counter stays in step
			// with the records actually stored.
			store.putInt("genericNo", genericNo + 1);
		} catch (Throwable e) {
		}
	}
}
