/*
 * Runs the SDK's Wi-Fi hotspot lifecycle: registration, portal login, logout, nearby access-point
 * listing and reconnect. Registration data (context, app key, plan type, listener, UUID, package
 * name, connection state) sits in static fields, while the shared instance keeps per-run progress:
 * current SSID/BSSID, the busy flag, the last result and an extras object. login, logout and
 * getNearbyAccessPoints first call ensureRegistered, which replays the stored registration data
 * when the instance is not yet initialized. login tries candidate access points, waits for
 * attachment, runs the portal login that PortalLoginManager's portal type selects, starts an
 * offline session and reports through recordResult. The constructor starts two daemon threads, and
 * getInstance keeps building a new instance while any handler or thread static is still null.
 */
package com.lorleza.wlan.sdk.connection;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.lorleza.wlan.sdk.api.ConnectState;
import com.lorleza.wlan.sdk.api.EventListener;
import com.lorleza.wlan.sdk.api.HotspotInfo;
import com.lorleza.wlan.sdk.api.MerchantInfo;
import com.lorleza.wlan.sdk.api.PlanType;
import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.location.LocationHelper;
import com.lorleza.wlan.sdk.offline.OfflineSessionManager;
import com.lorleza.wlan.sdk.portal.LoginType;
import com.lorleza.wlan.sdk.portal.PortalLoginManager;
import com.lorleza.wlan.sdk.portal.PortalType;
import com.lorleza.wlan.sdk.server.ServerClient;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ReportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance. Static fields are shared by every instance getInstance
 * creates, so registration data outlives an instance that gets replaced. Instance fields start
 * from scratch in each new instance.
 */
public class SdkManager {
    /**
     * Replaced by getInstance whenever one of the handler or thread statics is null, so it is not
     * fixed for the life of the process.
     */
    private static SdkManager instance = null;
    /**
     * Set by register from the caller's parameters and replayed by ensureRegistered, together with
     * appKey, planType and eventListener.
     */
    private static Context context = null;
    private static String packageName = null;
    /**
     * Identifier read from FileStore or generated and persisted by register. It stays null until
     * register runs, and isUuidInRange then returns false.
     */
    private static String uuid = null;
    private static String appKey = null;
    private static PlanType planType = null;
    /**
     * Receives connection-state messages. login calls it directly on the calling thread, and
     * notifyAccessPointAvailable posts to the main looper instead.
     */
    static EventListener eventListener = null;
    /**
     * Starts as Initialize. In this class only notifyAccessPointAvailable changes it, so login's
     * direct listener calls leave it as it is.
     */
    private static ConnectState state = ConnectState.Initialize;
    /**
     * getInstance treats the SDK as ready only when this handler, handler and both thread fields
     * are all non-null.
     */
    static Handler uiHandler = null;
    static Thread uiHandlerThread = null;
    /**
     * Background handler returned by getHandler. That method blocks, waiting on monitorThread,
     * until this is non-null.
     */
    static Handler handler = null;
    static Thread monitorThread = null;
    private OfflineSessionManager sessionManager;
    private ServerClient serverClient;
    private DeviceInfo deviceInfo;
    /**
     * True after a register that finds the persisted registered flag. While it is false,
     * ensureRegistered triggers an internal re-registration.
     */
    private boolean initialized;
    /**
     * Set when register restores saved offline sessions. login uses it once: while connected it is
     * cleared, and it yields an immediate Success when the server is alive.
     */
    private boolean sessionRestored;
    /**
     * Reported by isLoggingIn. Set at the start of register, login and the session branch of
     * logout, and cleared by recordResult or the explicit early returns.
     */
    private boolean busy;
    /**
     * SSID of the access point login last tried, also set by a successful reconnect logout. While
     * null, getCurrentSsid falls back to DeviceInfo.
     */
    private String currentSsid;
    private String currentBssid;
    private String token;
    private String sdkVersion;
    /**
     * Shared request extras: register stores token and channel, and login adds token, channel,
     * user id, user info, tag and device details. getExtras exposes this same object.
     */
    private JSONObject extras;
    /**
     * Timestamp of every login attempt, appended before the frequency check. Nothing in this class
     * removes entries; HttpUtils.countRecent decides which ones still count.
     */
    private ArrayList loginTimes;
    /**
     * Set when a portal login succeeds. reconnect uses it as the start time of the logout report
     * it sends when re-login fails.
     */
    long lastConnectTime;
    /**
     * Last code passed through recordResult. It stays null until then, and returns that bypass
     * recordResult leave it as it was.
     */
    private ResultCode lastResult;

    /**
     * Fills every field with defaults, then starts each handler thread only if its static
     * reference is still null. Later instances therefore reuse the threads of the first one. The
     * threads are daemons, so they never keep the process alive.
     */
    private SdkManager() {
        this.sessionManager = null;
        this.serverClient = null;
        this.deviceInfo = null;
        this.initialized = false;
        this.sessionRestored = false;
        this.busy = false;
        this.currentSsid = null;
        this.currentBssid = null;
        this.token = null;
        this.sdkVersion = null;
        this.extras = new JSONObject();
        this.loginTimes = new ArrayList();
        this.lastConnectTime = 0;
        this.lastResult = null;
        try {
            this.loginTimes = this.loginTimes == null ? new ArrayList() : this.loginTimes;
            this.extras = this.extras == null ? new JSONObject() : this.extras;
            // The static check means a second construction does not start a second thread, even
            // though getInstance may construct repeatedly until both handlers are set.
            if (uiHandlerThread == null) {
                uiHandlerThread = new Thread(new HandlerInitTask());
                uiHandlerThread.setDaemon(true);
                uiHandlerThread.start();
            }
            if (monitorThread == null) {
                monitorThread = new Thread(new SecondaryHandlerInitTask());
                monitorThread.setDaemon(true);
                monitorThread.start();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Single exit for most outcomes. It stops scanning, clears pending work, reports the result,
     * keeps it for getLastResult and clears busy, so a caller polling isLoggingIn sees the operation end.
     */
    private ResultCode recordResult(ResultCode reCode, String type, String ssid, String bssid, int networkType, boolean reConnect) {
        // Stopping the scan and clearing pending DeviceInfo work happens on every recorded
        // outcome, success or failure. Callers such as login may already have done both.
        DeviceInfo.getInstance().stopScan();
        DeviceInfo.getInstance().clearPending();
        ReportManager.getInstance().reportGeneric(System.currentTimeMillis(), reCode, type, ssid, bssid, networkType, reConnect);
        // Every recorded outcome schedules report retries with argument 10. A successful portal
        // login and an offline-capable register use 1 instead.
        ReportManager.getInstance().startRetry(10);
        this.lastResult = reCode;
        // busy is cleared only after lastResult is stored, so a caller that sees isLoggingIn turn
        // false can read the matching getLastResult.
        this.busy = false;
        return reCode;
    }

    /**
     * Double-checked creation under the class lock. A new SdkManager is built whenever the
     * instance or any handler or thread static is null. Until both handler threads have set their
     * handlers, each call may hand back a fresh instance with initialized false and empty extras.
     */
    public static SdkManager getInstance() {
        if (instance == null || uiHandler == null || uiHandlerThread == null || handler == null || monitorThread == null) {
            synchronized (SdkManager.class) {
                if (instance == null || uiHandler == null || uiHandlerThread == null || handler == null || monitorThread == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static PlanType getPlanType() {
        return planType;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * The message must carry KEY_CONNECT_STATE holding a ConnectState object, stored as-is the way
     * login does. Without the key nothing happens. A state equal to the current one is dropped, so
     * for example two Attaching messages in a row post only once. Otherwise the state is updated
     * and a JsonSendTask is posted to the main looper.
     */
    public static void notifyAccessPointAvailable(JSONObject message) {
        if (message.has(Constants.KEY_CONNECT_STATE)) {
            ConnectState newState = ConnectState.NotAvailable;
            try {
                // If reading the value throws JSONException, NotAvailable is used as the new
                // state.
                newState = (ConnectState) message.get(Constants.KEY_CONNECT_STATE);
            } catch (JSONException ex) {
            }
            if (state != newState) {
                state = newState;
                try {
                    new Handler(Looper.getMainLooper()).post(new JsonSendTask(message));
                } catch (Throwable th) {
                }
            }
        }
    }

    public static String getUuid() {
        return uuid;
    }

    public static ConnectState getState() {
        return state;
    }

    /**
     * Returns the background handler, blocking while it is null. It interrupts a live
     * monitorThread, calls getInstance, then waits on monitorThread's monitor in 3-second slices
     * until handler is set. The loop has no count limit. Anything thrown, such as monitorThread
     * being null, ends the wait, and the current handler value is returned, possibly null.
     */
    public static Handler getHandler() {
        try {
            if (handler == null) {
                if (monitorThread != null && monitorThread.isAlive()) {
                    monitorThread.interrupt();
                }
                instance = getInstance();
                while (handler == null) {
                    synchronized (monitorThread) {
                        monitorThread.wait(3000);
                        if (handler != null) {
                            break;
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        return handler;
    }

    // Compares the last four hex digits of the UUID with the configured threshold
    public static boolean isUuidInRange() {
        // Any exception, such as a null uuid before register or a non-hex suffix, makes the method
        // return false.
        try {
            String suffix;
            // A UUID of four characters or fewer gives an empty suffix, which always yields false.
            if (uuid.length() > 4) {
                suffix = uuid.substring(uuid.length() - 4);
            } else {
                suffix = "";
            }
            // A defaultMode of 0 accepts every UUID with a suffix. Otherwise the suffix, read as
            // hex, must exceed defaultMode. For example, a suffix of 00ff gives 255: true for a
            // threshold of 100, false for 300.
            if (suffix.length() > 0 && (SdkConfig.defaultMode == 0
                    || Long.parseLong(suffix, 16) > SdkConfig.defaultMode)) {
                return true;
            }
        } catch (Throwable th) {
        }
        return false;
    }

    /**
     * Returns true at once when initialized. Otherwise it needs context, appKey and eventListener
     * from an earlier register and replays them through register, marked internal. The replay
     * carries no token or channel, so register overwrites those extras entries with empty strings.
     */
    private boolean ensureRegistered() {
        boolean registered = true;
        if (!this.initialized) {
            if (context == null || appKey == null || eventListener == null) {
                registered = false;
            } else {
                JSONObject params = new JSONObject();
                try {
                    params.put(Constants.KEY_CONTEXT, context);
                    params.put(Constants.KEY_PLAN_TYPE, planType);
                    params.put(Constants.KEY_APP_KEY, appKey);
                    params.put(Constants.KEY_EVENT_LISTENER, eventListener);
                    params.put(Constants.KEY_INTERNAL_REGISTER, true);
                } catch (JSONException ex) {
                }
                if (register(params) != ResultCode.Success) {
                    registered = false;
                }
            }
        }
        return registered;
    }

    /**
     * Has two paths. An initialized instance only refreshes context, plan type and listener from
     * whatever keys are present (not the app key) and returns Success. A first call needs all four
     * keys and sets up identity, server registration, config and the helper singletons. It returns
     * Success only when the persisted registered flag is true. Every other outcome clears
     * initialized and goes through recordResult.
     */
    public final ResultCode register(JSONObject param) {
        ResultCode result = ResultCode.Failed;
        try {
            if (this.initialized) {
                if (param.has(Constants.KEY_CONTEXT)) {
                    context = (Context) param.opt(Constants.KEY_CONTEXT);
                }
                if (param.has(Constants.KEY_PLAN_TYPE)) {
                    planType = (PlanType) param.opt(Constants.KEY_PLAN_TYPE);
                }
                if (param.has(Constants.KEY_EVENT_LISTENER)) {
                    eventListener = (EventListener) param.opt(Constants.KEY_EVENT_LISTENER);
                }
                this.initialized = true;
                return ResultCode.Success;
            }
            if (!param.has(Constants.KEY_CONTEXT) || !param.has(Constants.KEY_APP_KEY)
                    || !param.has(Constants.KEY_PLAN_TYPE) || !param.has(Constants.KEY_EVENT_LISTENER)) {
                // This early return leaves busy and lastResult untouched and sends no report.
                return ResultCode.ParametersMismatch;
            }
            this.busy = true;
            boolean internalRegister = param.optBoolean(Constants.KEY_INTERNAL_REGISTER);
            context = (Context) param.opt(Constants.KEY_CONTEXT);
            planType = (PlanType) param.opt(Constants.KEY_PLAN_TYPE);
            appKey = param.optString(Constants.KEY_APP_KEY);
            eventListener = (EventListener) param.opt(Constants.KEY_EVENT_LISTENER);
            // Missing token or channel keys store empty strings here, which is also what happens
            // on an internal re-registration.
            this.extras.put(Constants.KEY_TOKEN, param.optString(Constants.KEY_TOKEN));
            this.extras.put(Constants.KEY_CHANNEL, param.optString(Constants.KEY_CHANNEL));
            // The version string is fixed here, so getSdkVersion returns null until a first full
            // register reaches this line.
            this.sdkVersion = "1.25.4";
            FileStore.getInstance();
            // The stored UUID is reused when present, so the identifier stays the same for as long
            // as the store keeps it. It is generated and saved only on first use.
            uuid = FileStore.getString(Constants.KEY_UUID);
            if (uuid == null) {
                uuid = HttpUtils.generateUuid(context);
                FileStore.getInstance();
                FileStore.putString(Constants.KEY_UUID, uuid);
            }
            // With a context, the package name is taken from it and saved. Without one, the
            // previously saved name is used, which may be null.
            if (context != null) {
                packageName = context.getPackageName();
                FileStore.getInstance();
                FileStore.putString(Constants.KEY_PACKAGE_NAME, packageName);
            } else {
                FileStore.getInstance();
                packageName = FileStore.getString(Constants.KEY_PACKAGE_NAME);
            }
            FileStore.getInstance();
            // Internal re-registration does not contact the server
            if (!(FileStore.getBoolean(Constants.KEY_REGISTERED, false) || internalRegister)) {
                // The registered flag is persisted only when both negotiate and requestData
                // succeed. On a failure, result keeps the server's code, and the method later
                // reports it through recordResult.
                result = ServerClient.getInstance().negotiate(1, true);
                if (result == ResultCode.Success) {
                    result = ServerClient.getInstance().requestData();
                    if (result == ResultCode.Success) {
                        FileStore.getInstance();
                        FileStore.putBoolean(Constants.KEY_REGISTERED, true);
                    }
                }
            }
            // Config and helper singletons are loaded even when server registration failed, before
            // the registered flag decides the outcome.
            SdkConfig.load();
            this.sessionManager = OfflineSessionManager.getInstance();
            this.serverClient = ServerClient.getInstance();
            this.deviceInfo = DeviceInfo.getInstance();
            PortalLoginManager.getInstance();
            LocationHelper.getInstance();
            FileStore.getInstance();
            // On this path, a device registered earlier needs no server contact, so result may
            // still be Failed and the method still returns Success.
            if (FileStore.getBoolean(Constants.KEY_REGISTERED, false)) {
                this.initialized = true;
                FileStore.getInstance();
                FileStore.putBoolean(Constants.KEY_ENABLED, true);
                this.deviceInfo.startMonitoring();
                FileStore.getInstance();
                // Restoration is considered only when a session-time entry exists under the
                // transformed key and isFresh reports false for a 900000 ms (15-minute) window.
                if (FileStore.contains(CryptoUtils.transformKey(Constants.KEY_SESSION_TIME))) {
                    FileStore.getInstance();
                    if (!FileStore.isFresh(CryptoUtils.transformKey(Constants.KEY_SESSION_TIME), 900000L)) {
                        // Both branches call restoreSessions. The only difference is that
                        // checkServerAlive runs first when the device is connected, and its answer
                        // does not stop the restore.
                        if (this.deviceInfo.isConnected() && this.serverClient.checkServerAlive()) {
                            if (this.sessionManager.restoreSessions()) {
                                this.sessionRestored = true;
                            }
                        } else if (this.sessionManager.restoreSessions()) {
                            this.sessionRestored = true;
                        }
                    }
                }
                // Report retries start right away when DeviceInfo says offline use is possible.
                if (this.deviceInfo.canOffline()) {
                    ReportManager.getInstance().startRetry(1);
                }
                this.busy = false;
                return ResultCode.Success;
            }
        } catch (Throwable th) {
        }
        // Reached on a failed server registration, a registered flag still false, or any exception
        // thrown above. busy is also cleared here before recordResult reports ACTION_REGISTER.
        this.initialized = false;
        this.busy = false;
        return recordResult(result, Constants.ACTION_REGISTER, "", "", 0, false);
    }

    public final void setToken(String token) {
        this.token = token;
    }

    /**
     * Supports three modes chosen from the parameters: private AP, free AP, and portal login on a
     * hotspot. Every return except ParametersMismatch goes through recordResult. Each return
     * clears busy, so isLoggingIn turns false once the call ends. Private and free AP outcomes are
     * reported with network type 2, and portal logins with type 1.
     */
    public final ResultCode login(JSONObject param) {
        ResultCode result = ResultCode.Failed;
        ResultCode previousResult = ResultCode.Failed;
        JSONObject stateMessage = new JSONObject();
        this.busy = true;
        if (!ensureRegistered()) {
            return recordResult(ResultCode.RequireRegister, Constants.ACTION_LOGIN, "", "", 0, false);
        }
        // Device details are added to extras before the token check, so they are added even when
        // the call then fails with ParametersMismatch.
        HttpUtils.addDeviceInfo(this.extras, context);
        HttpUtils.addDeviceInfo(this.extras);
        // A missing parameter object or token returns without recordResult: no report is sent and
        // lastResult keeps its previous value.
        if (param == null || !param.has(Constants.KEY_TOKEN)) {
            this.busy = false;
            return ResultCode.ParametersMismatch;
        }
        // The private-AP mode works only when SdkConfig.autoReconnect is on, and otherwise it is
        // reported as PrivateApDisabled. Without both SSID and BSSID it just reports whether
        // DeviceInfo is ready. A security type of 0 or an absent one is passed on as 2.
        if (param.optBoolean(Constants.KEY_PRIVATE_AP)) {
            if (SdkConfig.autoReconnect) {
                if (!param.has(Constants.KEY_SSID) || !param.has(Constants.KEY_BSSID)) {
                    return recordResult(DeviceInfo.getInstance().isReady() ? ResultCode.Success : DeviceInfo.getInstance().getFailureCode(), Constants.ACTION_LOGIN, DeviceInfo.getInstance().getSsid(), DeviceInfo.getInstance().getBssid(), 2, true);
                } else if (DeviceInfo.getInstance().connectPrivateAp(param.optString(Constants.KEY_SSID), param.optString(Constants.KEY_BSSID), param.optInt(Constants.KEY_SECURITY_TYPE) == 0 ? 2 : param.optInt(Constants.KEY_SECURITY_TYPE))) {
                    result = ResultCode.Success;
                } else {
                    result = DeviceInfo.getInstance().getFailureCode();
                }
                return recordResult(result, Constants.ACTION_LOGIN, param.optString(Constants.KEY_SSID), param.optString(Constants.KEY_BSSID), 2, true);
            }
            return recordResult(ResultCode.PrivateApDisabled, Constants.ACTION_LOGIN, DeviceInfo.getInstance().getSsid(), DeviceInfo.getInstance().getBssid(), 2, true);
        } else if (param.optBoolean(Constants.KEY_FREE_AP)) {
            if (DeviceInfo.getInstance().isFreeApReady()) {
                result = ResultCode.Success;
            } else {
                result = ResultCode.ConnectFreeApFailed;
            }
            return recordResult(result, Constants.ACTION_LOGIN, DeviceInfo.getInstance().getSsid(), DeviceInfo.getInstance().getBssid(), 2, true);
        } else {
            // Missing quotas read as 0. A zero time and zero traffic quota leaves the
            // existing-session shortcut below unused.
            int timeQuota = param.optInt(Constants.KEY_TIME_QUOTA);
            int trafficQuota = param.optInt(Constants.KEY_TRAFFIC_QUOTA);
            String userId = param.optString(Constants.KEY_USER_ID);
            String userToken = param.optString(Constants.KEY_TOKEN);
            String userInfo = param.optString(Constants.KEY_USER_INFO);
            param.optString(Constants.KEY_USER_EXTRA);
            String bssid = param.optString(Constants.KEY_BSSID);
            String ssid = param.optString(Constants.KEY_SSID);
            param.optInt(Constants.KEY_SECURITY_TYPE);
            String channel = param.optString(Constants.KEY_CHANNEL);
            String tag = param.optString(Constants.KEY_TAG);
            // When only a BSSID is given, the SSID is looked up from DeviceInfo's scan data for
            // that BSSID.
            if (!HttpUtils.isNotEmpty(ssid) && HttpUtils.isNotEmpty(bssid)) {
                ssid = DeviceInfo.getInstance().getSsidForBssid(bssid);
            }
            // The value is the number of one-second polls in the attach wait below. For example, a
            // value of 20 waits up to about 20 s, and 0 or a missing value falls back to
            // SdkConfig.maxAttempts.
            long attachTimeout = param.optLong(Constants.KEY_ATTACH_TIMEOUT) > 0 ? param.optLong(Constants.KEY_ATTACH_TIMEOUT) : SdkConfig.maxAttempts;
            try {
                this.extras.put(Constants.KEY_TOKEN, userToken);
                this.extras.put(Constants.KEY_CHANNEL, channel);
                this.extras.put(Constants.KEY_USER_ID, userId);
                this.extras.put(Constants.KEY_USER_INFO, userInfo);
                this.extras.put(Constants.KEY_TAG, tag);
            } catch (JSONException ex) {
            }
            // Sessions are checked before the lookup below, so the shortcut sees the session state
            // checkSessions leaves.
            OfflineSessionManager.getInstance().checkSessions();
            String sessionSsid;
            if (HttpUtils.isNotEmpty(ssid)) {
                sessionSsid = ssid;
            } else {
                sessionSsid = DeviceInfo.getInstance().getSsid();
            }
            // A positive quota for an SSID that already has a session extends that session and
            // notifies the server. If the device is also connected, login ends with Success
            // without any portal step. Otherwise it continues to a full login.
            if (OfflineSessionManager.getInstance().hasSession(sessionSsid) && (timeQuota > 0 || trafficQuota > 0) && ssid != null) {
                OfflineSessionManager.getInstance().extendSessionQuota(sessionSsid, timeQuota, trafficQuota);
                ServerClient.getInstance().sendNotification(sessionSsid, null, 1);
                if (DeviceInfo.getInstance().isConnected()) {
                    return recordResult(ResultCode.Success, Constants.ACTION_LOGIN, sessionSsid, DeviceInfo.getInstance().getBssid(), 1, true);
                }
            }
            // The listener is called directly on the calling thread, so the static state field is
            // not updated by these progress messages.
            if (eventListener != null) {
                try {
                    stateMessage.put(Constants.KEY_CONNECT_STATE, ConnectState.StartConnecting);
                    EventListener listener = eventListener;
                    listener.accessPointAvailableNotification(stateMessage);
                } catch (JSONException ex) {
                }
            }
            DeviceInfo.getInstance().resetAttempts();
            DeviceInfo.getInstance().refreshState();
            // When already connected, a live server plus a restored session gives immediate
            // Success. A dead server forces a disconnect before trying again. The restored-session
            // flag is cleared either way, so it helps only the first login made while connected.
            if (DeviceInfo.getInstance().isConnected()) {
                if (ServerClient.getInstance().checkServerAlive()) {
                    if (this.sessionRestored) {
                        this.sessionRestored = false;
                        return recordResult(ResultCode.Success, Constants.ACTION_LOGIN, ssid, bssid, 1, true);
                    }
                } else {
                    DeviceInfo.getInstance().disconnect();
                }
                if (this.sessionRestored) {
                    this.sessionRestored = false;
                }
            }
            // Every decisive outcome breaks out of this block with result set. The disconnect
            // after the try runs only when an exception escapes the attempts, because the normal
            // exits jump past it.
            loginAttempts: {
                try {
                    // A caller-named SSID allows exactly one attempt. Otherwise DeviceInfo's retry
                    // limit is capped at 3 and raised to at least 1. For example, a limit of 5
                    // gives 3 attempts and a limit of 0 gives 1.
                    int maxTries = DeviceInfo.getInstance().getRetryLimit();
                    if (HttpUtils.isNotEmpty(ssid)) {
                        maxTries = 1;
                    } else if (maxTries > 3) {
                        maxTries = 3;
                    }
                    if (maxTries <= 0) {
                        maxTries = 1;
                    }
                    boolean extraRetriesGranted = false;
                    boolean accountFetched = false;
                    for (int attempt = 0; attempt < maxTries; attempt++) {
                        // The first attempt uses the caller's SSID/BSSID and fills the missing one
                        // from the other. Without either, it takes the first scan candidate. Later
                        // attempts take the candidate at the attempt index.
                        if (attempt == 0) {
                            this.currentSsid = HttpUtils.isNotEmpty(ssid) ? ssid
                                    : HttpUtils.isNotEmpty(bssid) ? DeviceInfo.getInstance().getSsidForBssid(bssid) : DeviceInfo.getInstance().getSsidAt(attempt);
                            this.currentBssid = HttpUtils.isNotEmpty(bssid) ? bssid
                                    : HttpUtils.isNotEmpty(ssid) ? DeviceInfo.getInstance().getBssidForSsid(ssid) : DeviceInfo.getInstance().getBssidAt(attempt);
                        } else {
                            this.currentSsid = DeviceInfo.getInstance().getSsidAt(attempt);
                            this.currentBssid = DeviceInfo.getInstance().getBssidAt(attempt);
                        }
                        // With neither an SSID nor a BSSID for this attempt, login stops with
                        // NetworkNotAvailableCurrently instead of trying later candidates.
                        if (!HttpUtils.isNotEmpty(this.currentSsid) && !HttpUtils.isNotEmpty(this.currentBssid)) {
                            result = ResultCode.NetworkNotAvailableCurrently;
                            break loginAttempts;
                        }
                        // Refuse when too many logins happened recently
                        this.loginTimes.add(Long.valueOf(System.currentTimeMillis()));
                        if (HttpUtils.countRecent(this.loginTimes) >= 16) {
                            result = ResultCode.LoginTooFrequently;
                            break loginAttempts;
                        }
                        PortalLoginManager.getInstance();
                        // The portal type decides which authentication branch runs after
                        // attachment. A type that matches no branch, such as a token portal while
                        // cacheEnabled is off, leaves the earlier result, and the attempt ends in
                        // a disconnect.
                        PortalType portalType = PortalLoginManager.getPortalType(this.currentSsid, this.currentBssid);
                        portalLogin: {
                            // For account portals, up to two rounds run. Each round waits up to 2
                            // × 3 s for DeviceInfo to have an account, then negotiates and
                            // requests an account for the SSID. A failed round disconnects, or
                            // waits 4 s after a no-network answer, before the next round.
                            if (portalType == PortalType.AccountPortal) {
                                for (int fetchTries = 2; fetchTries > 0; fetchTries--) {
                                    for (int waitTries = 2; waitTries > 0 && !DeviceInfo.getInstance().hasAccount(); waitTries--) {
                                        HttpUtils.sleep(3000L);
                                    }
                                    result = ServerClient.getInstance().negotiate(2, true);
                                    if (result == ResultCode.Success
                                            && (result = ServerClient.getInstance().requestAccount(this.currentSsid)) == ResultCode.Success) {
                                        accountFetched = true;
                                        break;
                                    }
                                    if (DeviceInfo.getInstance().isConnected()) {
                                        DeviceInfo.getInstance().disconnect();
                                        HttpUtils.sleep(4000L);
                                    } else if (result == ResultCode.CommunicateServerNoNetwork) {
                                        HttpUtils.sleep(4000L);
                                    }
                                }
                                // Without an account and with gpsEnabled off, the attempt skips
                                // attaching and authenticating, and a plain Failed becomes
                                // CommunicateNetworkFailed. With gpsEnabled on, it goes on to the
                                // guide login instead.
                                if (!SdkConfig.gpsEnabled && !accountFetched) {
                                    if (result == ResultCode.Failed) {
                                        result = ResultCode.CommunicateNetworkFailed;
                                    }
                                    break portalLogin;
                                }
                            }
                            if (eventListener != null) {
                                try {
                                    stateMessage.put(Constants.KEY_CONNECT_STATE, ConnectState.Attaching);
                                    EventListener listener = eventListener;
                                    listener.accessPointAvailableNotification(stateMessage);
                                } catch (JSONException ex) {
                                }
                            }
                            // Wait until the device is attached to the network
                            int attachTries = 0;
                            // Polls once per second. fetchPassword runs on each poll when
                            // auto-connect is on and the caller named an SSID. retryAttach runs on
                            // every maxAttempts-th poll starting at the first. For example, with
                            // maxAttempts 5 and a limit of 12 it runs at polls 0, 5 and 10.
                            while (!DeviceInfo.getInstance().isConnected() && attachTries < (int) attachTimeout) {
                                if (SdkConfig.wifiAutoConnectEnabled && HttpUtils.isNotEmpty(ssid)) {
                                    DeviceInfo.getInstance().fetchPassword(ssid);
                                }
                                if (attachTries % SdkConfig.maxAttempts == 0) {
                                    DeviceInfo.getInstance().retryAttach(attempt);
                                }
                                attachTries++;
                                HttpUtils.sleep(1000L);
                            }
                            if (DeviceInfo.getInstance().isConnected()) {
                                // An existing session on this SSID with a live server counts as
                                // success without logging in again. A session whose server no
                                // longer answers is stopped before authentication.
                                if (OfflineSessionManager.getInstance().hasSession(this.currentSsid) && DeviceInfo.getInstance().isConnected()) {
                                    if (ServerClient.getInstance().checkServerAlive()) {
                                        result = ResultCode.Success;
                                        break loginAttempts;
                                    }
                                    OfflineSessionManager.getInstance().stopSession(this.currentSsid);
                                }
                                if (eventListener != null) {
                                    try {
                                        stateMessage.put(Constants.KEY_CONNECT_STATE, ConnectState.Authenticating);
                                        EventListener listener = eventListener;
                                        listener.accessPointAvailableNotification(stateMessage);
                                    } catch (JSONException ex) {
                                    }
                                }
                                // The BSSID actually joined replaces the candidate, so the session
                                // and the report name the access point in use.
                                this.currentBssid = DeviceInfo.getInstance().getBssid();
                                if (portalType == PortalType.AccountPortal) {
                                    if (accountFetched) {
                                        // Starts with two NormalType tries. The first answer that
                                        // is neither an account error nor a timeout adds four,
                                        // which allows up to six calls. For example, Failed first
                                        // raises the count from 2 to 6 and then counts down, while
                                        // a run of only AccountError answers stops after two
                                        // calls.
                                        int loginTries = 2;
                                        while (loginTries > 0) {
                                            result = PortalLoginManager.getInstance().login(LoginType.NormalType);
                                            // The first answer that is neither an account error nor a timeout grants extra tries
                                            if (result != ResultCode.AccountError && result != ResultCode.PortalTimeout && !extraRetriesGranted) {
                                                extraRetriesGranted = true;
                                                loginTries += 4;
                                            }
                                            if (result == ResultCode.Success) {
                                                previousResult = result;
                                                break;
                                            }
                                            HttpUtils.sleep(1000L);
                                            loginTries--;
                                            previousResult = result;
                                        }
                                        // A final portal timeout still counts as success when the
                                        // device stays connected and the server answers.
                                        if (result == ResultCode.PortalTimeout && DeviceInfo.getInstance().isConnected() && ServerClient.getInstance().checkServerAlive()) {
                                            result = ResultCode.Success;
                                        }
                                    } else if (SdkConfig.gpsEnabled) {
                                        // Makes up to two GuideType logins, 1 s apart.
                                        // AlreadyLogin on the first try, or after another
                                        // AlreadyLogin, is retried. AlreadyLogin after a different
                                        // answer disconnects with NetworkBad. RegisterExpired
                                        // stops at once. On Success the account is negotiated and
                                        // requested, and if that fails the portal is logged out.
                                        // With two AlreadyLogin answers the loop ends with
                                        // AlreadyLogin, which the check after it accepts.
                                        int guideTries = 2;
                                        while (true) {
                                            if (guideTries > 0 && result != ResultCode.Success) {
                                                result = PortalLoginManager.getInstance().login(LoginType.GuideType);
                                                if (result == ResultCode.AlreadyLogin) {
                                                    if (guideTries >= 2 || previousResult == ResultCode.AlreadyLogin) {
                                                        guideTries--;
                                                        HttpUtils.sleep(1000L);
                                                        previousResult = result;
                                                        continue;
                                                    }
                                                    DeviceInfo.getInstance().disconnect();
                                                    result = ResultCode.NetworkBad;
                                                } else if (result != ResultCode.Success && result != ResultCode.RegisterExpired) {
                                                    guideTries--;
                                                    HttpUtils.sleep(1000L);
                                                    previousResult = result;
                                                    continue;
                                                }
                                            }
                                            if (result == ResultCode.Success) {
                                                result = ServerClient.getInstance().negotiate(2, false);
                                                if (result == ResultCode.Success) {
                                                    result = ServerClient.getInstance().requestAccount(DeviceInfo.getInstance().getSsid());
                                                    if (result == ResultCode.Success) {
                                                        // The connect time is stamped and a ConnectRunnable
                                                        // is posted to uiHandler only if that handler
                                                        // exists. The session is started here, and the
                                                        // shared success step below runs as well.
                                                        this.lastConnectTime = System.currentTimeMillis();
                                                        if (uiHandler != null) {
                                                            uiHandler.post(new ConnectRunnable(this));
                                                        }
                                                        OfflineSessionManager.getInstance().startSession(this.currentSsid, this.currentBssid, timeQuota, trafficQuota);
                                                        break;
                                                    }
                                                }
                                                PortalLoginManager.getInstance();
                                                PortalLoginManager.logoutCurrentPortal();
                                            }
                                            break;
                                        }
                                    }
                                } else if (SdkConfig.cacheEnabled && portalType == PortalType.TokenPortal) {
                                    // Makes up to four TokenType logins, 1 s apart. AlreadyLogin
                                    // after the first try counts as success unless previousResult
                                    // is AlreadyLogin. This loop never updates previousResult, so
                                    // the check uses whatever earlier steps left in it.
                                    for (int tokenTries = 4; tokenTries > 0; tokenTries--) {
                                        result = PortalLoginManager.getInstance().login(LoginType.TokenType);
                                        if (result == ResultCode.Success) {
                                            break;
                                        }
                                        if (result == ResultCode.AlreadyLogin && tokenTries < 4 && previousResult != ResultCode.AlreadyLogin) {
                                            result = ResultCode.Success;
                                            break;
                                        }
                                        HttpUtils.sleep(1000L);
                                    }
                                } else if (portalType == PortalType.NoPortal) {
                                    result = ResultCode.Success;
                                    ServerClient.getInstance().sendNotification(this.currentSsid, this.currentBssid, 1);
                                    break loginAttempts;
                                }
                                // AlreadyLogin is accepted like Success. Either one starts the
                                // offline session with the caller's quotas, restarts report
                                // retries, notifies the server and schedules the network-block
                                // check.
                                if (result == ResultCode.Success || result == ResultCode.AlreadyLogin) {
                                    OfflineSessionManager.getInstance().startSession(this.currentSsid, this.currentBssid, timeQuota, trafficQuota);
                                    this.lastConnectTime = System.currentTimeMillis();
                                    ReportManager.getInstance().startRetry(1);
                                    ServerClient.getInstance().sendNotification(this.currentSsid, this.currentBssid, 1);
                                    OfflineSessionManager.getInstance().scheduleNetworkBlockCheck();
                                    break loginAttempts;
                                }
                                // A failed authentication disconnects and waits 3 s before the
                                // next candidate is tried.
                                DeviceInfo.getInstance().disconnect();
                                HttpUtils.sleep(3000L);
                            } else {
                                // Attachment timed out: DeviceInfo is asked to reconnect to this
                                // candidate, and the attempt is marked AttachNetworkTimeout before
                                // the next one.
                                DeviceInfo.getInstance().reconnectTo(this.currentSsid, this.currentBssid);
                                result = ResultCode.AttachNetworkTimeout;
                            }
                        }
                    }
                    // Reached when all attempts ran without a decisive break, so result keeps the
                    // last attempt's code.
                    break loginAttempts;
                } catch (Throwable th) {
                }
                if (DeviceInfo.getInstance().isConnected()) {
                    DeviceInfo.getInstance().disconnect();
                }
            }
            DeviceInfo.getInstance().stopScan();
            DeviceInfo.getInstance().clearPending();
            // currentSsid and currentBssid here are the last candidate tried, or whatever they
            // held before when the SSID/BSSID check ended the loop.
            return recordResult(result, Constants.ACTION_LOGIN, this.currentSsid, this.currentBssid, 1, true);
        }
    }

    /**
     * While connected, the live SSID and BSSID are used, and the parameters are read only when
     * disconnected. Only a connected device with a known SSID takes the reported path. The other
     * paths return without recordResult, so they send no report, do not touch busy and leave
     * lastResult as it was.
     */
    public final ResultCode logout(JSONObject param) {
        String bssid = null;
        ResultCode result = ResultCode.Failed;
        if (!ensureRegistered()) {
            return ResultCode.RequireRegister;
        }
        String ssid = null;
        try {
            if (DeviceInfo.getInstance().isConnected()) {
                ssid = DeviceInfo.getInstance().getSsid();
            } else if (param != null && param.has(Constants.KEY_SSID)) {
                ssid = param.getString(Constants.KEY_SSID);
            } else {
                ssid = null;
            }
            if (DeviceInfo.getInstance().isConnected()) {
                bssid = DeviceInfo.getInstance().getBssid();
            } else if (param != null && param.has(Constants.KEY_BSSID)) {
                bssid = param.getString(Constants.KEY_BSSID);
            }
        } catch (JSONException ex) {
            bssid = null;
        }
        // A session on this SSID is logged out at the portal, reported with its duration and
        // traffic, stopped, and the device is disconnected. Without a session the device is just
        // disconnected and Success is returned. If the connection drops before either step runs,
        // Failed is reported.
        if (ssid != null && DeviceInfo.getInstance().isConnected()) {
            this.busy = true;
            try {
                if (OfflineSessionManager.getInstance().hasSession(ssid)) {
                    this.sessionRestored = false;
                    // The report's start time is taken before the portal logout, so its duration
                    // includes the logout call.
                    long startMs = System.currentTimeMillis();
                    if (DeviceInfo.getInstance().isConnected()) {
                        PortalLoginManager.getInstance();
                        result = PortalLoginManager.logoutCurrentPortal();
                    }
                    // If the logout leaves Failed, checkPortalStatus is tried. If that also
                    // fails and the device has dropped off, the session is paused rather than left
                    // running.
                    if (result == ResultCode.Failed) {
                        PortalLoginManager.getInstance();
                        result = PortalLoginManager.checkPortalStatus(ssid, bssid);
                        if (result != ResultCode.Success && !DeviceInfo.getInstance().isConnected()
                                && !OfflineSessionManager.getInstance().isPaused(ssid)) {
                            OfflineSessionManager.getInstance().pauseSession(ssid);
                        }
                    }
                    // The session's duration and traffic are read for the report before it is stopped.
                    ReportManager.getInstance().reportLogout(startMs, result, System.currentTimeMillis(), OfflineSessionManager.getInstance().getSessionDuration(ssid), OfflineSessionManager.getInstance().getSessionTraffic(ssid));
                    OfflineSessionManager.getInstance().stopSession(ssid);
                    DeviceInfo.getInstance().disconnect();
                } else if (DeviceInfo.getInstance().isConnected()) {
                    DeviceInfo.getInstance().disconnect();
                    result = ResultCode.Success;
                }
            } catch (Throwable th) {
            }
            return recordResult(result, Constants.ACTION_LOGOUT, ssid, bssid, 1, false);
        }
        // Without a live connection, logout clears local state when Wi-Fi is on. It then succeeds
        // only if DeviceInfo allows offline use, returning OfflineConditionError otherwise.
        if (DeviceInfo.getInstance().isWifiEnabled()) {
            DeviceInfo.getInstance().clearLocalState();
        }
        if (DeviceInfo.getInstance().canOffline()) {
            String offlineSsid = DeviceInfo.getInstance().getSsid();
            String offlineBssid = DeviceInfo.getInstance().getBssid();
            DeviceInfo.getInstance().prepareOffline();
            // DeviceInfo is asked to reconnect only when the network seen before prepareOffline
            // still matches afterwards.
            if (DeviceInfo.getInstance().matchesNetwork(offlineSsid, offlineBssid)) {
                DeviceInfo.getInstance().reconnectTo(offlineSsid, offlineBssid);
            }
            return ResultCode.Success;
        }
        return ResultCode.OfflineConditionError;
    }

    /**
     * The parameters must not be null. With KEY_SCAN_RESULTS, a list of ScanResult is turned into
     * HotspotInfo entries. Without it, OfflineSessionManager builds the list. Roaming defaults to
     * true when absent. The detailed flag depends only on the key being present, so an explicit
     * false still asks for merchant details.
     */
    public final ArrayList getNearbyAccessPoints(JSONObject param) {
        ensureRegistered();
        boolean roaming;
        if (param.has(Constants.KEY_ROAMING)) {
            roaming = param.optBoolean(Constants.KEY_ROAMING);
        } else {
            roaming = true;
        }
        boolean detailed = param.has(Constants.KEY_DETAILED);
        ArrayList result;
        if (param.has(Constants.KEY_SCAN_RESULTS)) {
            // When roaming, account portals are listed only if DeviceInfo has an account portal.
            // When not roaming, hasAccount alone is enough.
            boolean withAccount = roaming ? DeviceInfo.getInstance().hasAccountPortal() : false;
            result = new ArrayList();
            try {
                ArrayList scanResults = (ArrayList) param.opt(Constants.KEY_SCAN_RESULTS);
                HashMap candidates = new HashMap();
                for (ScanResult scanResult : (ArrayList<ScanResult>) scanResults) {
                    JSONObject hotspot = new JSONObject();
                    String ssid = scanResult.SSID;
                    String bssid = scanResult.BSSID;
                    // With updateEnabled on, open networks (security type 0) that have known
                    // access info and a usable portal are added straight to the result. Their
                    // channel is set to the carrier code and rssi to the security type. Every open
                    // network also becomes a candidate keyed by BSSID. With updateEnabled off,
                    // open networks are dropped.
                    if (SdkConfig.updateEnabled) {
                        DeviceInfo.getInstance();
                        if (DeviceInfo.getSecurityType(scanResult.capabilities) == 0) {
                            if (DeviceInfo.getInstance().hasAccessInfo(ssid, bssid)) {
                                PortalLoginManager.getInstance();
                                PortalType portal = PortalLoginManager.getPortalType(ssid, bssid);
                                // Reads as: an account portal that has an account and either no
                                // roaming or an account portal available, or any token portal.
                                if (portal == PortalType.AccountPortal && (DeviceInfo.getInstance().hasAccount() && (!roaming || withAccount))
                                        || portal == PortalType.TokenPortal) {
                                    HotspotInfo known = new HotspotInfo();
                                    known.ssid = ssid;
                                    known.bssid = bssid;
                                    PortalLoginManager.getInstance();
                                    known.channel = PortalLoginManager.getCarrierCode(ssid, bssid);
                                    DeviceInfo.getInstance();
                                    known.rssi = DeviceInfo.getSecurityType(scanResult.capabilities);
                                    result.add(known);
                                }
                            }
                            hotspot.put(Constants.KEY_SSID, scanResult.SSID);
                            hotspot.put(Constants.KEY_BSSID, scanResult.BSSID);
                            hotspot.put(Constants.KEY_LEVEL, scanResult.level);
                            hotspot.put(Constants.KEY_FREQUENCY, scanResult.frequency);
                            DeviceInfo.getInstance();
                            hotspot.put(Constants.KEY_SECURITY_TYPE, DeviceInfo.getSecurityType(scanResult.capabilities));
                            candidates.put(scanResult.BSSID, hotspot);
                            continue;
                        }
                    }
                    // Secured networks become candidates only when reportEnabled is on. A later
                    // scan entry with the same BSSID replaces the earlier candidate.
                    if (SdkConfig.reportEnabled) {
                        DeviceInfo.getInstance();
                        if (DeviceInfo.getSecurityType(scanResult.capabilities) != 0) {
                            hotspot.put(Constants.KEY_SSID, scanResult.SSID);
                            hotspot.put(Constants.KEY_BSSID, scanResult.BSSID);
                            hotspot.put(Constants.KEY_LEVEL, scanResult.level);
                            hotspot.put(Constants.KEY_FREQUENCY, scanResult.frequency);
                            DeviceInfo.getInstance();
                            hotspot.put(Constants.KEY_SECURITY_TYPE, DeviceInfo.getSecurityType(scanResult.capabilities));
                            candidates.put(scanResult.BSSID, hotspot);
                        }
                    }
                }
                HashMap filtered;
                // DeviceInfo filters the candidate map first. Nothing more is added when there
                // were no candidates or the filter keeps none, but the direct matches from the
                // scan loop remain.
                if (candidates.size() > 0 && (filtered = DeviceInfo.getInstance().filterScanResults(candidates)).size() > 0) {
                    Iterator iterator = filtered.entrySet().iterator();
                    while (iterator.hasNext()) {
                        JSONObject onceInfo = (JSONObject) ((Map.Entry) iterator.next()).getValue();
                        if (DeviceInfo.getInstance().isFiltered(onceInfo.getString(Constants.KEY_BSSID))) {
                            continue;
                        }
                        HotspotInfo hotInfo = new HotspotInfo();
                        hotInfo.ssid = onceInfo.optString(Constants.KEY_SSID);
                        hotInfo.bssid = onceInfo.optString(Constants.KEY_BSSID);
                        hotInfo.rssi = onceInfo.optInt(Constants.KEY_SECURITY_TYPE);
                        // rssi holds the security type here, so 0 marks an open network. Its
                        // channel comes from a supplied carrier code, converted by
                        // PortalLoginManager.toUnsignedShort and saved for the BSSID, or else from
                        // a lookup by SSID and BSSID.
                        if (hotInfo.rssi == 0) {
                            if (onceInfo.has(Constants.KEY_CARRIER_CODE)) {
                                int carrierCode = onceInfo.optInt(Constants.KEY_CARRIER_CODE);
                                PortalLoginManager.getInstance();
                                hotInfo.channel = PortalLoginManager.toUnsignedShort(carrierCode);
                                DeviceInfo.getInstance().saveCarrierCode(hotInfo.bssid, carrierCode);
                            } else {
                                PortalLoginManager.getInstance();
                                hotInfo.channel = PortalLoginManager.getCarrierCode(hotInfo.ssid, hotInfo.bssid);
                            }
                            // Entries carrying this flag are not listed; a true value also drops the earlier match
                            if (onceInfo.has(Constants.KEY_HIDDEN)) {
                                if (onceInfo.optBoolean(Constants.KEY_HIDDEN)) {
                                    for (int index = 0; index < result.size(); index++) {
                                        HotspotInfo existing = (HotspotInfo) result.get(index);
                                        // Matching is case-insensitive on both BSSID and SSID, and
                                        // only the first matching earlier entry is removed.
                                        if (existing.bssid.equalsIgnoreCase(hotInfo.bssid) && existing.ssid.equalsIgnoreCase(hotInfo.ssid)) {
                                            result.remove(index);
                                            break;
                                        }
                                    }
                                }
                                continue;
                            }
                        } else {
                            // For secured networks the channel is 0. Merchant details are filled
                            // only when HttpUtils.parseBoolean accepts the KEY_MERCHANT string,
                            // which is then parsed as the merchant JSON. Location is built as the
                            // longitude and the latitude joined by a comma.
                            hotInfo.securityType = onceInfo.optInt(Constants.KEY_HOTSPOT_TYPE);
                            hotInfo.channel = 0;
                            if (onceInfo.has(Constants.KEY_MERCHANT) && HttpUtils.parseBoolean(onceInfo.getString(Constants.KEY_MERCHANT))) {
                                try {
                                    hotInfo.merchantInfo = new MerchantInfo();
                                    JSONObject merInfo = new JSONObject(onceInfo.getString(Constants.KEY_MERCHANT));
                                    hotInfo.merchantInfo.location = merInfo.optString("Lng") + "," + merInfo.optString("Lat");
                                    hotInfo.merchantInfo.scene = merInfo.optString("Scene");
                                    hotInfo.merchantInfo.sceneType = merInfo.optInt("SceneType");
                                    hotInfo.merchantInfo.landmark = merInfo.optString("Landmark");
                                    hotInfo.merchantInfo.address = merInfo.optString("Address");
                                    hotInfo.merchantInfo.category = merInfo.optString("Category");
                                    // Pictures and services are written into merchantInfo's arrays
                                    // by index. Any exception inside this block stops filling
                                    // merchantInfo, but the hotspot is still added.
                                    if (detailed) {
                                        hotInfo.merchantInfo.avatar = merInfo.optString("Avatar");
                                        hotInfo.merchantInfo.introduction = merInfo.optString("Introduction");
                                        JSONArray array = merInfo.optJSONArray("Pics");
                                        for (int index = 0; index < array.length(); index++) {
                                            JSONObject picture = (JSONObject) array.get(index);
                                            hotInfo.merchantInfo.pictureUrls[index] = picture.getString("Url");
                                        }
                                        JSONArray services = merInfo.optJSONArray("Services");
                                        for (int index = 0; index < services.length(); index++) {
                                            JSONObject service = (JSONObject) services.get(index);
                                            hotInfo.merchantInfo.services[index] = service;
                                        }
                                    }
                                } catch (Throwable throwable) {
                                }
                            }
                        }
                        result.add(hotInfo);
                    }
                }
            } catch (Throwable th) {
            }
        } else {
            // Without scan results, the list comes from OfflineSessionManager, and roaming and
            // detailed are not used.
            result = OfflineSessionManager.getInstance().buildSessionList(param);
        }
        return result;
    }

    /**
     * Until login or a successful reconnect logout sets currentSsid, the SSID comes from
     * DeviceInfo's fallback.
     */
    public final String getCurrentSsid() {
        if (this.currentSsid == null) {
            return DeviceInfo.getInstance().getFallbackSsid();
        }
        return this.currentSsid;
    }

    public final String getCurrentBssid() {
        if (this.currentBssid == null) {
            return DeviceInfo.getInstance().getBssid();
        }
        return this.currentBssid;
    }

    /**
     * Null until the first recordResult. Early returns that skip recordResult, such as a missing
     * token or logout's offline paths, leave it unchanged.
     */
    public final ResultCode getLastResult() {
        return this.lastResult;
    }

    public final String getSdkVersion() {
        return this.sdkVersion;
    }

    public final JSONObject getExtras() {
        return this.extras;
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    public final boolean isLoggingIn() {
        return this.busy;
    }

    /**
     * Re-authenticates the current session in place. It needs a session for the connected SSID and
     * a successful account request, and returns false without changes otherwise. Up to two portal
     * logouts are followed by up to two NormalType logins. A failure reports a Break logout, stops
     * the session, restarts report retries and disconnects. It returns true only on a successful
     * login. It neither sets busy nor calls recordResult.
     */
    public final boolean reconnect() {
        boolean reconnected = false;
        String ssid = DeviceInfo.getInstance().getSsid();
        if (OfflineSessionManager.getInstance().hasSession(ssid) && DeviceInfo.getInstance().isConnected()) {
            ResultCode result = ServerClient.getInstance().requestAccount(ssid);
            if (result == ResultCode.Success) {
                boolean success;
                try {
                    // Up to two portal logouts, one second apart. After a successful logout, it
                    // waits in 2-second steps for up to 120 s (60 steps) while the server still
                    // answers, and stops as soon as it does not.
                    int times = 2;
                    while (times > 0) {
                        PortalLoginManager.getInstance();
                        result = PortalLoginManager.logoutCurrentPortal();
                        times--;
                        HttpUtils.sleep(1000L);
                        if (result != ResultCode.Success) {
                            continue;
                        }
                        for (int waits = 60; waits > 0 && ServerClient.getInstance().checkServerAlive(); waits--) {
                            HttpUtils.sleep(2000L);
                        }
                        break;
                    }
                    ResultCode previousResult = ResultCode.Failed;
                    if (result == ResultCode.Success) {
                        // currentSsid is set only after a successful logout, so a failed logout
                        // leaves it as it was.
                        this.currentSsid = ssid;
                        int loginTries = 2;
                        while (loginTries > 0) {
                            HttpUtils.sleep(1000L);
                            result = PortalLoginManager.getInstance().login(LoginType.NormalType);
                            // AlreadyLogin counts as success only on the second try after a
                            // different answer. For example, Failed then AlreadyLogin succeeds,
                            // while AlreadyLogin twice ends as a failure. AccountError ends the
                            // loop at once.
                            if (result == ResultCode.AlreadyLogin && loginTries < 2
                                    && previousResult != ResultCode.AlreadyLogin) {
                                result = ResultCode.Success;
                                break;
                            }
                            if (result == ResultCode.Success || result == ResultCode.AccountError) {
                                break;
                            }
                            loginTries--;
                            previousResult = result;
                        }
                        success = result == ResultCode.Success;
                    } else {
                        success = false;
                    }
                } catch (Throwable th) {
                    success = false;
                }
                // Failure handling depends on result, not on success. The Break report's start
                // time is lastConnectTime, which is 0 if no login has set it on this instance.
                if (result != ResultCode.Success) {
                    PortalLoginManager.getInstance();
                    PortalLoginManager.checkPortalStatus(DeviceInfo.getInstance().getSsid(), DeviceInfo.getInstance().getBssid());
                    long now = System.currentTimeMillis();
                    ReportManager.getInstance().reportLogout(this.lastConnectTime, ResultCode.Break, now, OfflineSessionManager.getInstance().getSessionDuration(DeviceInfo.getInstance().getSsid()), OfflineSessionManager.getInstance().getSessionTraffic(DeviceInfo.getInstance().getSsid()));
                    OfflineSessionManager.getInstance().stopSession(DeviceInfo.getInstance().getSsid());
                    ReportManager.getInstance().startRetry(10);
                    DeviceInfo.getInstance().disconnect();
                } else {
                    reconnected = success;
                }
            }
        }
        return reconnected;
    }
}
