/*
 * Tracks portal login sessions in a JSON map keyed by BSSID and mirrors it to a session file whose
 * path comes from CryptoUtils.decrypt. startSession adds an entry and arms the limit loop, the
 * pause and resume methods flip its paused flag, and stopSession or interruptSession remove
 * entries and notify the SDK with the pending offlineReason. Two handler loops drive it:
 * SessionCheckTask sends heartbeats, and SessionLimitTask calls checkSessions, which ends sessions
 * whose limits are reached or whose pause outlasted its timeout. restoreSessions reloads the map
 * from the file while it has not expired.
 */
package com.lorleza.wlan.sdk.offline;

import android.net.TrafficStats;
import android.text.format.Time;
import android.util.Log;

import com.lorleza.wlan.sdk.api.ConnectState;
import com.lorleza.wlan.sdk.api.OfflineReason;
import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.api.SessionInfo;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.connection.SdkManager;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ReportManager;
import com.lorleza.wlan.sdk.portal.PortalLoginManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 掉线管理器
 */
public class OfflineSessionManager {
	/**
	 * Lazily created by getInstance; creating it also starts the heartbeat loop.
	 */
	private static OfflineSessionManager instance = null;
	/**
	 * Static holders set and read only through the accessors below.
	 */
	private static SecretKey secretKey = null;
	private static String userName = null;

	/**
	 * Set true by SessionCheckTask when it sends a heartbeat for an unpaused session, cleared
	 * there or in stopSession once no sessions remain; restoreSessions posts a new checkTask only
	 * while it is false.
	 */
	boolean sessionActive = false;
	/**
	 * Total device rx+tx bytes at the latest startSession; traffic is measured against the
	 * per-session copy stored in the map.
	 */
	private long trafficBaseline = 0;
	/**
	 * Cleared by SessionCheckTask on the first heartbeat sent for an unpaused session.
	 */
	public boolean firstRunPending = true;
	
	/**
	 * Manager-wide and overwritten by each startSession; interruptSession reports this time for
	 * whichever session it ends.
	 */
	private Time startTime = new Time();
	private Time pauseTime = new Time();
	
	/**
	 * BSSID to session object; limits, start times, baselines and pause flags are all read from
	 * here rather than from the fields above.
	 */
	private JSONObject sessions = new JSONObject();
	/**
	 * Reason sent with the next Offline callback; stopSession sends it and then resets it to
	 * OfflineNormal, so callers must set it before interrupting.
	 */
	OfflineReason offlineReason = OfflineReason.OfflineNormal;
	
	/**
	 * Both tasks repost themselves on the SDK handler. Each extra post made while one is pending
	 * adds another repeating chain (startSession removes a pending limitTask before it posts).
	 */
	Runnable checkTask = new SessionCheckTask(this);
	Runnable limitTask = new SessionLimitTask(this);
	
	/**
	 * Starts the heartbeat chain on the first getInstance; a failure is swallowed, leaving the
	 * loop unstarted until restoreSessions posts checkTask.
	 */
	private OfflineSessionManager() {
		try {
			SdkManager.getInstance().getHandler().postDelayed(checkTask, SdkConfig.scanTimeoutMs);
		} catch (Throwable e) {
		}
	}

	/**
	 * Whole seconds since startTime in milliseconds; toSeconds already truncates, so 90 500 ms
	 * gives 90 and the ceil changes nothing.
	 */
	private static long elapsedSeconds(long startTime) {
		Time now = new Time();
		now.setToNow();

		return (long) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(now
				.toMillis(true) - startTime));
	}

	public static OfflineSessionManager getInstance() {
		if (instance == null) {
			synchronized (OfflineSessionManager.class) {
				if (instance == null) {
					instance = new OfflineSessionManager();
				}
			}
		}
		return instance;
	}

	public static void setSecretKey(SecretKey secretKey) {
		OfflineSessionManager.secretKey = secretKey;
	}

	public static void setUserName(String userName) {
		OfflineSessionManager.userName = userName;
	}
	
	public static SecretKey getSecretKey() {
		return secretKey;
	}

	public static String getUserName() {
		return userName;
	}

	/**
	 * checkSessions only rewrites the file while this holds, so a file deleted by stopSession is
	 * not recreated there.
	 */
	private static boolean hasStoredSessions() {
		return FileStore.exists(CryptoUtils
				.decrypt(Constants.SESSION_FILE));
	}

	private static void clearStoredSessions() {
		try {
			FileStore.delete(CryptoUtils
					.decrypt(Constants.SESSION_FILE));
		} catch (Throwable ignore) {
		}
	}
	
	/**
	 * Builds SessionInfo snapshots: with a BSSID key in jsonObj, one entry for a known session, or
	 * a blank entry plus a device snapshot for an unknown one; without the key, one entry per
	 * stored session, or a single device snapshot stamped now when none exist. Any exception ends
	 * the build and returns what was added so far.
	 */
	public final ArrayList buildSessionList(JSONObject jsonObj) {
		ArrayList sessionInfo = new ArrayList();
		String wifiAccount, portalName;
		Time loginTime = new Time();

		try {
			DeviceInfo.getInstance();

			if (jsonObj.has(Constants.KEY_BSSID)) {
				String bssid = jsonObj.optString(Constants.KEY_BSSID);

				if (hasSession(bssid)) {
					JSONObject bssidInfo = sessions.getJSONObject(bssid);

					portalName = bssidInfo.getString(Constants.KEY_CARRIER_NAME);
					loginTime.set(bssidInfo.getLong(Constants.KEY_START_TIME));

					// The Wi-Fi account is the first username= value in the account file named by
					// the carrier code for this BSSID; duration, traffic and limits come from the
					// map entry.
					wifiAccount = HttpUtils.findFirstMatch(
							FileStore.getInstance().readText(Constants.ACCOUNT_FILE_PREFIX
											+ PortalLoginManager.getInstance()
													.getCarrierCode(bssid,
															portalName)),
							"username=([A-za-z0-9]*)");
					sessionInfo.add(new SessionInfo(
							SdkManager.getInstance().isInitialized(),
							bssid,
							portalName,
							SdkManager.getInstance().getState(),
							hasSession(bssid),
							loginTime,
							getSessionDuration(bssid),
							getSessionTraffic(bssid),
							SdkManager.getInstance().getLastResult(),
							SdkManager.getInstance().getSdkVersion(),
							DeviceInfo.getInstance().getNetworkState(),
							DeviceInfo.getInstance().isCarrierNetwork(),
							getSessionCountLimit(bssid),
							getTrafficLimit(bssid),
							wifiAccount
						));
				} else {
					// Unknown BSSID: every lookup below misses, so the fields are null or zero,
					// and loginTime is still the unset Time.
					sessionInfo.add(new SessionInfo(
							SdkManager.getInstance().isInitialized(),
							null,
							null,
							SdkManager.getInstance().getState(),
							hasSession((String) null),
							loginTime,
							getSessionDuration(null),
							getSessionTraffic(null),
							SdkManager.getInstance().getLastResult(),
							SdkManager.getInstance().getSdkVersion(),
							DeviceInfo.getInstance().getNetworkState(),
							DeviceInfo.getInstance().isCarrierNetwork(),
							getSessionCountLimit(null),
							getTrafficLimit(null),
							null
						));

					// The second entry describes the current connection from DeviceInfo, with zero
					// duration, traffic and limits.
					sessionInfo.add(new SessionInfo(
							SdkManager.getInstance().isInitialized(),
							DeviceInfo.getInstance().getSsid(),
							DeviceInfo.getInstance().getBssid(),
							SdkManager.getInstance().getState(),
							hasSessions(),
							loginTime,
							0,
							0,
							SdkManager.getInstance().getLastResult(),
							SdkManager.getInstance().getSdkVersion(),
							DeviceInfo.getInstance().getNetworkState(),
							DeviceInfo.getInstance().isCarrierNetwork(),
							0,
							0,
							null
						));
				}
			} else {
				if (hasSessions()) {
					Iterator<String> iterator = sessions.keys();

					while (iterator.hasNext()) {
						String bssid = iterator.next();
						JSONObject bssidInfo = sessions.getJSONObject(bssid);
						loginTime.set(bssidInfo.getLong(Constants.KEY_START_TIME));
						
	                    wifiAccount = HttpUtils.findFirstMatch(
	                    		FileStore.getInstance().readText(Constants.ACCOUNT_FILE_PREFIX
    									+ PortalLoginManager.getInstance()
    											.getCarrierCode(bssid, null)),
	        					"username=([A-za-z0-9]*)");

						sessionInfo.add(new SessionInfo(
								SdkManager.getInstance().isInitialized(),
								bssid,
								bssidInfo.getString(Constants.KEY_CARRIER_NAME),
								SdkManager.getInstance().getState(),
								hasSession(bssid),
								loginTime,
								getSessionDuration(bssid),
								getSessionTraffic(bssid),
								SdkManager.getInstance().getLastResult(),
								SdkManager.getInstance().getSdkVersion(),
								DeviceInfo.getInstance().getNetworkState(),
								DeviceInfo.getInstance().isCarrierNetwork(),
								getSessionCountLimit(bssid),
								getTrafficLimit(bssid),
								wifiAccount
							));
					}
				} else {
					loginTime.setToNow();
					
					sessionInfo.add(new SessionInfo(
							SdkManager.getInstance().isInitialized(),
							DeviceInfo.getInstance().getSsid(),
							DeviceInfo.getInstance().getBssid(),
							SdkManager.getInstance().getState(),
							hasSessions(),
							loginTime,
							0,
							0,
							SdkManager.getInstance().getLastResult(),
							SdkManager.getInstance().getSdkVersion(),
							DeviceInfo.getInstance().getNetworkState(),
							DeviceInfo.getInstance().isCarrierNetwork(),
							0,
							0,
							null
					));
				}
			}
		} catch (Throwable ignore) {
		}

		return sessionInfo;
	}
	
	/**
	 * Raises a limit only where both the addend and the current limit are positive and usage is
	 * still below it: limit 3600 s with 1000 s used plus 600 gives 4200, but with 3600 s used it
	 * stays 3600. Unknown BSSIDs are ignored.
	 */
	public final void extendSessionQuota(String bssid, int countLimit, long trafficLimit) {
		if (sessions.has(bssid)) {
			try {
				JSONObject session = sessions.getJSONObject(bssid);
				int cur_countLimit = session.getInt(Constants.KEY_TIME_LIMIT);
				int new_countLimit = ((countLimit > 0) && (cur_countLimit > 0) && (getSessionDuration(bssid) < cur_countLimit)) ? 
						cur_countLimit + countLimit : cur_countLimit;
				long cur_trafficLimit = session.getLong(Constants.KEY_TRAFFIC_LIMIT);
				long new_trafficLimit = ((trafficLimit > 0) && (cur_trafficLimit > 0) && (getSessionTraffic(bssid) < cur_trafficLimit)) ? 
						cur_trafficLimit + trafficLimit : cur_trafficLimit;

				session.put(Constants.KEY_TIME_LIMIT, new_countLimit);
				session.put(Constants.KEY_TRAFFIC_LIMIT, new_trafficLimit);

				sessions.put(bssid, session);
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * Records a new entry for bssid, replacing any earlier one, with time and traffic baselines
	 * taken now, then saves the whole map; the pause timeout and reconnect interval come from
	 * PortalLoginManager for this BSSID and carrier.
	 */
	public final void startSession(String bssid, String CarrierName, int countLimit, long trafficLimit) {
		Log.i("WLANSDK", "startSession");
		
		startTime.setToNow();
		// The baseline is total device rx+tx, so the session's traffic later counts everything the
		// device sends or receives from this point.
		trafficBaseline = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes(); 

		try {
			JSONObject aSession = new JSONObject();

			aSession.put(Constants.KEY_TIME_LIMIT, countLimit);
			aSession.put(Constants.KEY_TRAFFIC_LIMIT, trafficLimit);
			aSession.put(Constants.KEY_START_TIME, startTime.toMillis(true));
			aSession.put(Constants.KEY_TRAFFIC_BASELINE, trafficBaseline);
			aSession.put(Constants.KEY_PAUSED, false);
			aSession.put(Constants.KEY_PAUSE_TIME, 0);
			aSession.put(Constants.KEY_CARRIER_NAME, DeviceInfo.getInstance().getBssid());
	        aSession.put(Constants.KEY_PAUSE_TIMEOUT, PortalLoginManager.getInstance().getPauseTimeout(bssid, CarrierName));
	        aSession.put(Constants.KEY_RECONNECT_INTERVAL, PortalLoginManager.getInstance().getReconnectInterval(bssid, CarrierName));
	        
			sessions.put(bssid, aSession);
			
			try {
				// A failed write leaves the session in memory only; limitTask is still scheduled
				// below.
				FileStore.getInstance().write(CryptoUtils.decrypt(Constants.SESSION_FILE),
						sessions.toString().getBytes());
			} catch (Throwable ignore) {
			}

			// A pending limitTask is removed first, so one chain checks all sessions. stopSession
			// removes it once the map is empty.
			SdkManager.getInstance().getHandler().removeCallbacks(limitTask);
			SdkManager.getInstance().getHandler()
					.postDelayed(limitTask, SdkConfig.httpConnectTimeoutMs);
		} catch (Throwable ignore) {
		}
	}

	/**
	 * A null BSSID is never reported as a session.
	 */
	public final boolean hasSession(String bssid) {
		return (bssid != null) && sessions.has(bssid);
	}
	
	public final boolean hasSessions() {
		return sessions.length() > 0;
	}

	/**
	 * 0 when the BSSID is null, unknown or lacks the field; checkSessions treats 0 as no time
	 * limit.
	 */
	public final int getSessionCountLimit(String bssid) {
		int countLimit = 0;
		
		if ((bssid != null) && (sessions.has(bssid))) { 			
			try {
				countLimit = sessions.getJSONObject(bssid).getInt(
						Constants.KEY_TIME_LIMIT);
			} catch (JSONException ignore) {
			}
		}

		return countLimit;		
	}

	/**
	 * 0 when the BSSID is null, unknown or lacks the field; checkSessions treats 0 as no traffic
	 * limit.
	 */
	public final int getTrafficLimit(String bssid) {
		int trafficLimit = 0;
		
		if ((bssid != null) && (sessions.has(bssid))) {
			try {
				trafficLimit = sessions.getJSONObject(bssid)
						.getInt(Constants.KEY_TRAFFIC_LIMIT);
			} catch (JSONException ignore) {
			}
		}

		return trafficLimit;
	}
	
	/**
	 * Run by SessionLimitTask: on a carrier network it first reports the current SSID as available
	 * and resumes a paused session stored under that SSID, then judges each session by its limits
	 * and pause timeout, and finally saves the map if the session file still exists.
	 */
	public final void checkSessions() {
		try {		
			if ((!hasSessions())) {
				return;
			}

			// 当前为运营商网络时，通知可用运营商并恢复已暂停的会话
			DeviceInfo.getInstance().refresh();
			if (DeviceInfo.getInstance().isCarrierNetwork()) {
				JSONObject jsonObj = new JSONObject();
				ArrayList<String> ssids = new ArrayList<String>();
				ssids.add(DeviceInfo.getInstance().getSsid());
				jsonObj.put(Constants.KEY_CONNECT_STATE,
						ConnectState.AvailableCarrier);
				jsonObj.put(Constants.KEY_SSID_LIST, ssids);
				SdkManager.getInstance().notifyAccessPointAvailable(jsonObj);

				if (sessions.has(DeviceInfo.getInstance().getSsid())) {
					if (OfflineSessionManager.getInstance().isPaused(
							DeviceInfo.getInstance().getSsid())) {
						OfflineSessionManager.getInstance().resumeSession(
								DeviceInfo.getInstance().getSsid());
					}
				}
			}
			
            Iterator<String> iterator = sessions.keys();
            while (iterator.hasNext()) {
				String bssid = iterator.next();
				try {
					JSONObject session = sessions.getJSONObject(bssid);
					long countLimit = session.getLong(Constants.KEY_TIME_LIMIT);
					long trafficLimit = session.getLong(Constants.KEY_TRAFFIC_LIMIT);

					// Neither limit reached; a limit of 0 never counts as reached.
					if (!((countLimit > 0) && (getSessionDuration(bssid) >= countLimit))
							&& !((trafficLimit > 0) && (getSessionTraffic(bssid) >= trafficLimit))) {
                    	// Paused longer than its timeout in seconds, e.g. paused 120 s ago with
                    	// timeout 90, ends the session as a carrier-period drop.
                    	if (isPaused(bssid) &&
                    			(OfflineSessionManager.elapsedSeconds(session.getLong(Constants.KEY_PAUSE_TIME)) >= session.getLong(Constants.KEY_PAUSE_TIMEOUT))) {
							offlineReason = OfflineReason.OfflineCarrierPeriod;
							interruptSession(bssid);
						} else {
							// 连接保持
	                		if (countLimit == 0) {
	                			int reconTimeout = session.getInt(Constants.KEY_RECONNECT_INTERVAL);
	                			if (reconTimeout > 0) {
	    							long duration = getSessionDuration(bssid);
	    							if ((duration > 0) && (duration % reconTimeout == 0)) {
	    								// 尝试重新连接portal
	    								SdkManager.getInstance().reconnect();
	    							}
	                			}
	                		}
                    	}
					} else {
						// A limit was reached: on a carrier network the SDK logs out, otherwise
						// the session ends only once its pause has outlasted the timeout.
						offlineReason = OfflineReason.OfflineLimitationReached;
						if (DeviceInfo.getInstance().isCarrierNetwork()) {
							SdkManager.getInstance().logout(null);
						} else 	if (isPaused(bssid) &&
                    	(OfflineSessionManager.elapsedSeconds(session.getLong(Constants.KEY_PAUSE_TIME)) >= session.getInt(Constants.KEY_PAUSE_TIMEOUT))) {
							interruptSession(bssid);
						}
					}
				} catch (JSONException ignore) {
				} 
			}

			// Only an existing file is rewritten, so sessions cleared by stopSession are not
			// written back.
			if (!hasStoredSessions()) {
				return;
			}

			FileStore.getInstance().write(CryptoUtils.decrypt(Constants.SESSION_FILE), sessions
								.toString().getBytes());
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Removes bssid if present, then notifies an Offline state with the pending reason and resets
	 * the reason; when the last session goes it clears sessionActive, stops the limit loop and
	 * deletes the file.
	 */
	public final void stopSession(String bssid) {
		Log.i("WLANSDK", "stopSession");

        try {
			if (hasSession(bssid)) {
				sessions.remove(bssid);
			}
			
			JSONObject callbackObj = new JSONObject();
			callbackObj.put(Constants.KEY_CONNECT_STATE, ConnectState.Offline);
			callbackObj.put(Constants.KEY_OFFLINE_REASON, offlineReason);
			SdkManager.getInstance().notifyAccessPointAvailable(callbackObj);
			offlineReason = OfflineReason.OfflineNormal;

			if (!hasSessions()) {
				sessionActive = false;

				SdkManager.getInstance().getHandler().removeCallbacks(limitTask);
				clearStoredSessions();
			}
		} catch (Throwable ignore) {
		}
	}
	
	/**
	 * First unpaused BSSID in key order, or null when none exist or all are paused; an entry
	 * without the paused field is skipped.
	 */
	public final String findActiveSessionId() {
		String activeSessionId = null;
		
		if (sessions != null) {
			Iterator<String> iterator = sessions.keys();

			while (iterator.hasNext()) {
				String bssid = iterator.next();
				try {
					if (!sessions.getJSONObject(bssid).getBoolean(
							Constants.KEY_PAUSED)) {
						activeSessionId = bssid;
						break;
					}
				} catch (JSONException ignore) {
				}
			}
		}
		
		return activeSessionId;
	}

	/**
	 * The logout is reported before stopSession because duration and traffic read the map entry
	 * and would drop to 0 once it is removed; report retries and DeviceInfo follow.
	 */
	public final void interruptSession(String bssid) {
		if (hasSession(bssid)) {
			Log.i("WLANSDK", "interruptSession " + bssid);
			
			long endTime = System.currentTimeMillis();
			ReportManager.getInstance().reportLogout(
					startTime.toMillis(true),
					ResultCode.Break, 
					endTime,
					getSessionDuration(bssid),
					getSessionTraffic(bssid));
			stopSession(bssid);

            ReportManager.getInstance().startRetry(10);
			
			DeviceInfo.getInstance().onSessionInterrupted();
		}
	}

	/**
	 * Stamps the pause time that checkSessions compares against the session's pause timeout.
	 */
	public final void pauseSession(String bssid) {
		if (hasSession(bssid)) {
			Log.i("WLANSDK", "pauseSession: " + bssid);

			pauseTime.setToNow();

			try {
				JSONObject session = sessions.getJSONObject(bssid);
				session.put(Constants.KEY_PAUSED, true);
				session.put(Constants.KEY_PAUSE_TIME, pauseTime.toMillis(true));
				sessions.put(bssid, session);
			} catch (JSONException ignore) {
			}
		}
	}
	
	/**
	 * Replaces the in-memory map with the file contents when the file exists and is not older than
	 * SdkConfig.heartbeatIntervalMs, then restarts both loops; an expired file is deleted. Returns
	 * false on no file, expiry or any error.
	 */
	public final boolean restoreSessions() {
		try {
            if (hasStoredSessions()) {
            	// 会话文件未过期时才恢复
            	if (!FileStore.getInstance().isExpired(CryptoUtils
							.decrypt(Constants.SESSION_FILE), (long)SdkConfig.heartbeatIntervalMs)) {
            		sessions = new JSONObject(
							new String(FileStore
									.readBytes(CryptoUtils
											.decrypt(Constants.SESSION_FILE))));
            		
					// Avoids a second heartbeat chain when one is already marked active.
					if (!sessionActive) {
						SdkManager.getInstance().getHandler()
								.postDelayed(checkTask, SdkConfig.scanTimeoutMs);
					}

					SdkManager.getInstance().getHandler()
					.postDelayed(limitTask, SdkConfig.httpConnectTimeoutMs);
					return true;
            	} else {
            		OfflineSessionManager.clearStoredSessions();
            	}
            }
		} catch (Throwable ignore) {
		}
		
		return false;
	}
	
	/**
	 * Does nothing when empty or already all paused; otherwise stamps every session, including
	 * those already paused, with the same pause time.
	 */
	public final void pauseAllSessions() {
		if (hasSessions() && !allPaused()) {
			try {
				Iterator<String> iterator = sessions.keys();

				pauseTime.setToNow();
            	
            	while (iterator.hasNext()) {
					String bssid = iterator.next();
					JSONObject session = sessions.getJSONObject(bssid);
					session.put(Constants.KEY_PAUSED, true);
					session.put(Constants.KEY_PAUSE_TIME, pauseTime.toMillis(true));
					sessions.put(bssid, session);
				}
            } catch (JSONException ignore) {
            }
		}
	}

	/**
	 * Clears the paused flag, then schedules a server reachability check that may interrupt the
	 * current SSID's session on a carrier network.
	 */
	public final void resumeSession(String bssid) {
		if (hasSession(bssid)) {
			Log.i("WLANSDK", "resumeSession: " + bssid);

			try {
				JSONObject session = sessions
						.getJSONObject(bssid);
				session.put(Constants.KEY_PAUSED, false);
				sessions.put(bssid, session);
			} catch (JSONException ignore) {
			}

			scheduleNetworkBlockCheck();
		}
	}

	/**
	 * Each call posts a new one-shot NetworkBlockTask after SdkConfig.socketTimeoutMs.
	 */
	public final void scheduleNetworkBlockCheck() {
		try {
			SdkManager.getInstance().getHandler()
					.postDelayed(new NetworkBlockTask(this),
							SdkConfig.socketTimeoutMs);
		} catch (Throwable ignore) {
		}
	}

	/**
	 * False for unknown BSSIDs or a missing paused field.
	 */
	public final boolean isPaused(String bssid) {
		boolean paused = false;
		
		if (sessions.has(bssid)) {
			try {
				return sessions.getJSONObject(bssid).getBoolean(Constants.KEY_PAUSED);
			} catch (JSONException ignore) {
			}
		}

		return paused;
	}

	/**
	 * Whole seconds since the entry's start time, truncated as in elapsedSeconds; 0 for unknown
	 * BSSIDs or on error.
	 */
	public final long getSessionDuration(String bssid) {
		long duration = 0;
		
		try {
			if (sessions.has(bssid)) {
				Time now = new Time();
				now.setToNow();

				duration = (long) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(now.toMillis(true) - sessions.getJSONObject(bssid).getLong(Constants.KEY_START_TIME)));
			}
		} catch (Throwable ignore) {
		}
		
		return duration;
	}

	/**
	 * False when there are no sessions; entries lacking the paused field leave the result
	 * unchanged.
	 */
	public final boolean allPaused() {
		boolean allPaused = false;
				
		if (hasSessions()) {
			Iterator<String> iterator = sessions.keys();
			allPaused = true;

			while (iterator.hasNext()) {
				String bssid = iterator.next();
				try {
					allPaused = allPaused & sessions.getJSONObject(bssid).getBoolean(Constants.KEY_PAUSED);
				} catch (JSONException ignore) {
				}
			}
		}

		return allPaused;
	}

	/**
	 * Device rx+tx since the entry's baseline, in thousands of bytes rounded up, so 1500 bytes
	 * gives 2; 0 for unknown BSSIDs.
	 */
	public final long getSessionTraffic(String bssid) {
		long traffic = 0;
		
		try {
			if (sessions.has(bssid)) {
				traffic = (long) Math.ceil((TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() - sessions.getJSONObject(bssid).getLong(Constants.KEY_TRAFFIC_BASELINE))/1000.0);
			}
		} catch (Throwable ignore) {
		}
		
		return traffic;
	}
}
